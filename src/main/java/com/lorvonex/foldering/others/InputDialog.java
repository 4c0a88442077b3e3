/*
 * Shows a dialog for naming a new folder or renaming one, and cleans the typed name; the OK
 * handler stores the result in a field that later getInput calls return, while Cancel clears it.
 */
package com.lorvonex.foldering.others;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class InputDialog {
    String inputText;
    public InputDialog() {
        inputText = "";
    }

    // The dialog does not block, so the returned value is the one left by an earlier answer.
    public String getInput(Context context, String currentFolderName) {
        final EditText etEdit = new EditText(context);

        AlertDialog.Builder dialogs = new AlertDialog.Builder(context);
        // An empty current name means a new folder; any other value titles the dialog as a rename.
        if(currentFolderName.equalsIgnoreCase("")) {
            dialogs.setTitle("Please Input New Folder Name");
            dialogs.setView(etEdit);
        }
        else {
            dialogs.setTitle("Rename \"" + currentFolderName + "\" to");
            dialogs.setView(etEdit);
        }


        dialogs.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                inputText = StringReplace(etEdit.getText().toString());
            }
        });
        dialogs.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        inputText = "";
                    }
                });
        dialogs.show();

        return inputText;
    }

    // Replaces disallowed characters and line breaks with spaces and collapses repeated whitespace.
    public static String StringReplace(String input) {

        String match="[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
        String match2="\\s{2,}";
        String match3="\\r\\n|\\r|\\n";

        String result;

        // Disallowed characters become spaces, then whitespace runs collapse, so "a\r\nb" becomes
        // "a b"; a lone break is swapped afterward.
        result = input.replaceAll(match, " ").replaceAll(match2," ").replaceAll(match3," ");

        // Only a result of exactly one space becomes empty; other edge spaces stay.
        if(result.equalsIgnoreCase(" "))
            result = "";

        return result;
    }
}
