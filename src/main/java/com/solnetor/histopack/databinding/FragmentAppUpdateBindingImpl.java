/*
 * Builds the concrete binding for fragment__app_update by collecting its views into an array and
 * passing them to the parent constructor. sViewsWithIds gives each view id a slot in that array,
 * mapBindings fills the slots from the inflated tree, and the private constructor casts each slot
 * to its field type. No variables or observables are bound, so the dirty-flag methods only track
 * whether a rebind is pending, and executeBindings just clears that state.
 */
package com.solnetor.histopack.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solnetor.histopack.R;

public class FragmentAppUpdateBindingImpl extends FragmentAppUpdateBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 18 are the indices read in the private constructor; slot 0 is reserved for
        // the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView, 1);
        sViewsWithIds.put(R.id.image_guideline, 2);
        sViewsWithIds.put(R.id.cardview_appupdate_current, 3);
        sViewsWithIds.put(R.id.tv_otr_appupdate_header, 4);
        sViewsWithIds.put(R.id.ll_current_version, 5);
        sViewsWithIds.put(R.id.tv_current_version_label, 6);
        sViewsWithIds.put(R.id.tv_current_version, 7);
        sViewsWithIds.put(R.id.constraint_deployedAppVersion, 8);
        sViewsWithIds.put(R.id.tv_otr_deployed_version_header, 9);
        sViewsWithIds.put(R.id.ll_deployed_version, 10);
        sViewsWithIds.put(R.id.tv_deployed_version_label, 11);
        sViewsWithIds.put(R.id.tv_deployed_version, 12);
        sViewsWithIds.put(R.id.ll_deployed_version_notes, 13);
        sViewsWithIds.put(R.id.tv_deployed_version_notes_label, 14);
        sViewsWithIds.put(R.id.tv_deployed_version_notes, 15);
        sViewsWithIds.put(R.id.progressbar_retrieve_deployedappinfo, 16);
        sViewsWithIds.put(R.id.tv_user_message, 17);
        sViewsWithIds.put(R.id.btn_download_deployed_version, 18);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentAppUpdateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the array size: slot 0 plus the 18 id slots, so adding a view id above requires
        // raising it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentAppUpdateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast index must match the slot given to that view id in sViewsWithIds; for example,
        // bindings[18] is btn_download_deployed_version.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[18]
            , (CardView) bindings[3]
            , (ConstraintLayout) bindings[8]
            , (Guideline) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.ProgressBar) bindings[16]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[17]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the layout tag that the mapper matched, because the binding no longer needs it to
        // identify the view.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so that later lookups of the root return it.
        setRootTag(root);
        // Field initializers run after super returns, so mDirtyFlags starts as all ones here;
        // invalidateAll replaces that with 0x1 and schedules a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll until executeBindings runs and zeroes the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so any id is accepted and its value ignored, yet true is
        // still returned.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields exist, so nothing here triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
