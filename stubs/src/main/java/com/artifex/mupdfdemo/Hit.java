// Stand-in for the MuPDF engine (native, not available): what a tap on a page hit.
package com.artifex.mupdfdemo;

public enum Hit { Nothing, Widget, Annotation }
