/*
 * Declares a factory that builds a SpecialEffectsController for a given parent ViewGroup.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.fragment.app.SpecialEffectsController;

public interface FragmentCreator {
    SpecialEffectsController create(ViewGroup parent);
}
