/*
 * DialogFragment that creates an AppCompatDialog with the fragment's theme. Dialog styles are
 * applied through AppCompat's window-feature call; dialogs of other types fall back to the
 * platform handling.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

public class ThemedDialogFragment extends DialogFragment {
    public ThemedDialogFragment() {
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog appCompatDialog = (AppCompatDialog) dialog;
            // Style 3 first makes the window not focusable and not touchable (flags 8 + 16 = 24).
            // It then falls into styles 1 and 2, which request feature 1, no title, through
            // AppCompat.
            switch (style) {
                case 3:
                    dialog.getWindow().addFlags(24);
                    // falls through
                case 1:
                case 2:
                    appCompatDialog.supportRequestWindowFeature(1);
                    break;
                default:
                    break;
            }
        } else {
            super.setupDialog(dialog, style);
        }

    }

    public ThemedDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(this.getContext(), this.getTheme());
    }
}
