// Stand-in for the MuPDF engine (native, not available): an alert a PDF document raises.
package com.artifex.mupdfdemo;

public class MuPDFAlert {
    public enum IconType { Error, Warning, Question, Status }

    public enum ButtonPressed { None, Ok, Cancel, No, Yes }

    public enum ButtonGroupType { Ok, OkCancel, YesNo, YesNoCancel }

    public IconType iconType = IconType.Status;
    public ButtonGroupType buttonGroupType = ButtonGroupType.Ok;
    public ButtonPressed buttonPressed = ButtonPressed.None;
    public String title;
    public String message;
}
