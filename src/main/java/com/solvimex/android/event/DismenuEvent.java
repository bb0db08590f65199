/*
 * Disables the menu and shows or hides the loading dialog according to flags in the event
 * arguments.
 */
package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.util.Arrays;

public class DismenuEvent extends MyappEvent{
    String messageDialog;

    public DismenuEvent(myapp my) {
        super(my);
        messageDialog = my.getString(R.string.loading);
    }

    /**
     * Sends handler message 1, then shows or dismisses the loading dialog.
     */
    public void dismenu(boolean showloading, String msg) {
        my.sendHandlerMessage(1);

        if (showloading) {
            showLoadingDialog();
        }
        else {
            dismissLoadingDialog();
        }
    }

    @Override
    public void eventListener(String[] args) {
        // desactive le menu et affiche une evant loading
        boolean showloading = true;

        // Flags may appear at any position: popbackaction pops the top of the shared back stack
        // when it is non-empty, and unsetbackaction sends message 15 instead of 1.
        if (Arrays.asList(args).contains("popbackaction")) {
            if(myapp.backStack != null && !myapp.backStack.empty()) {
                myapp.backStack.pop();
            }
        }

        if (Arrays.asList(args).contains("unsetbackaction")) {
            my.sendHandlerMessage(15);
        } else {
            my.sendHandlerMessage(1);
        }

        if (Arrays.asList(args).contains("hideloading"))
            showloading = false;// ne l'affiche pas...
        dismenu(showloading, messageDialog);
    }
}
