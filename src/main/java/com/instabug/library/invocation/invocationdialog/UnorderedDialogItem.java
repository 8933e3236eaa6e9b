package com.instabug.library.invocation.invocationdialog;

/** A row outside the numbered choices: a click on it is reported as -1. */
public class UnorderedDialogItem extends InstabugDialogItem {
}
