package com.veltarex;

/**
 * Opened by MainActivity's MENU_AUDIOS, which nothing adds to the menu in this version.
 */
public class RecActivity extends myBaseActivity {
}
