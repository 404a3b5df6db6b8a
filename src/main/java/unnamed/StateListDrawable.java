/*
 * Drawable that shows one child per matching view state. Each child is stored with an int array of
 * state ids in StateListState, and on every state change the first entry whose set matches the
 * current state is selected, or else the first entry matching the wildcard state. The state object
 * can be shared between drawables; mutate gives one drawable its own copies of the sets, and
 * growArray keeps the set array as large as the child array.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

public class StateListDrawable extends DrawableContainer {
    public boolean mutated;
    public StateListState stateList;

    @Override
    public boolean onStateChange(final int[] stateSet) {
        final boolean changed = super.onStateChange(stateSet);
        final int idx = this.stateList.indexOfStateSet(stateSet);
        // Returns true if either the container's own change or the new selection changed
        // something; when both lookups give -1, that -1 goes to selectDrawable unchanged.
        return this.selectDrawable((idx < 0) ? this.stateList.indexOfStateSet(StateSet.WILD_CARD) : idx) || changed;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public StateListState cloneConstantState() {
        return new StateListState(this.stateList, this, null);
    }

    public StateListDrawable(final StateListState stateList) {
        if (stateList != null) {
            this.setConstantState(stateList);
        }
    }

    public StateListDrawable(final StateListState stateList, final Resources res) {
        // Builds a new state object from the given one, then selects the child for the current
        // state right away.
        this.setConstantState(new StateListState(stateList, this, res));
        this.onStateChange(this.getState());
    }

    @Override
    public void applyTheme(final Resources.Theme t) {
        super.applyTheme(t);
        // Reselects the child for the current state once the theme has been applied.
        this.onStateChange(this.getState());
    }

    @Override
    public void setConstantState(final DrawableContainer.DrawableContainerState state) {
        super.setConstantState(state);
        if (state instanceof StateListState) {
            this.stateList = (StateListState)state;
        }
    }

    public int[] extractStateSet(final AttributeSet attrs) {
        final int count = attrs.getAttributeCount();
        final int[] states = new int[count];
        int j = 0;
        for (int i = 0; i < count; ++i) {
            final int stateResId = attrs.getAttributeNameResource(i);
            if (stateResId != 0) {
                if (stateResId != android.R.attr.id) {
                    if (stateResId != android.R.attr.drawable) {
                        // Attributes that resolve to 0 or name id or drawable are skipped; the
                        // rest give the resource id when true and its negation when false. A true
                        // pressed and a false enabled attribute give pressed and minus enabled,
                        // and the array is then trimmed to the j entries written.
                        states[j++] = (attrs.getAttributeBooleanValue(i, false) ? stateResId : (-stateResId));
                    }
                }
            }
        }
        return StateSet.trimStateSet(states, j);
    }

    @Override
    public Drawable mutate() {
        if (!this.mutated) {
            // The copy happens only once, and only when the container's mutate returns this same
            // drawable.
            if (super.mutate() == this) {
                this.stateList.mutate();
                this.mutated = true;
            }
        }
        return this;
    }

    public static class StateListState extends DrawableContainer.DrawableContainerState {
        public int[][] stateSets;

        public StateListState(final StateListState orig, final StateListDrawable owner, final Resources res) {
            super(orig, owner, res);
            if (orig != null) {
                // A state copied from another shares its stateSets array until mutate replaces it.
                this.stateSets = orig.stateSets;
            }
            else {
                this.stateSets = new int[this.getCapacity()][];
            }
        }

        public int addStateSet(final int[] stateSet, final Drawable drawable) {
            final int pos = this.addDrawable(drawable);
            // addDrawable returns the child's position and the set is stored at the same index, so
            // the set at i belongs to child i.
            this.stateSets[pos] = stateSet;
            return pos;
        }

        public int indexOfStateSet(final int[] stateSet) {
            final int[][] stateSets = this.stateSets;
            for (int n = this.getChildCount(), i = 0; i < n; ++i) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Drawable newDrawable() {
            return new StateListDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(final Resources res) {
            return new StateListDrawable(this, res);
        }

        @Override
        public void mutate() {
            // Copies every non-null set, so later edits to this state do not reach states that
            // shared the old arrays.
            final int[][] sets = this.stateSets;
            final int[][] newSets = new int[sets.length][];
            for (int i = sets.length - 1; i >= 0; --i) {
                if (this.stateSets[i] != null) {
                    newSets[i] = this.stateSets[i].clone();
                }
            }
            this.stateSets = newSets;
        }

        @Override
        public void growArray(final int oldSize, final int newSize) {
            super.growArray(oldSize, newSize);
            final int[][] newSets = new int[newSize][];
            // Only the first oldSize sets are copied; the slots from oldSize up to newSize start
            // as null.
            System.arraycopy(this.stateSets, 0, newSets, 0, oldSize);
            this.stateSets = newSets;
        }
    }
}
