// Stand-in for the MuPDF engine (native, not available).
package com.artifex.mupdfdemo;

public class MuPDFCore {
}
