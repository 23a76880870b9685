/*
 * Declares the view references and the ThemeColors variable of a create-release layout binding,
 * and leaves setItem and all rebinding logic to a subclass. A subclass passes already-resolved
 * views into the protected constructor, which stores each one in a final public field so screen
 * code can reach them directly.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pa.modelreleaseapp.ThemeColors;

public abstract class CreateReleaseBaseBinding extends android.databinding.ViewDataBinding {
    // views
    @NonNull
    public final android.widget.FrameLayout frameContainer;
    @NonNull
    public final android.widget.LinearLayout contentLayout;
    // variables
    @Bindable
    protected ThemeColors mItem;

    /**
     * Each view argument is stored once and never reassigned; the parameter order differs from the
     * field order, so a subclass must pass arguments in this parameter order.
     */
    protected CreateReleaseBaseBinding(android.databinding.DataBindingComponent _bindingComponent, android.view.View _root, int _localFieldCount
        , android.view.View compensationInfoChoice, android.widget.LinearLayout contentLayout, android.support.design.widget.AppBarLayout createReleaseBarContainer, android.widget.FrameLayout frameContainer, android.view.View customInfoChoice, android.view.View generalReleaseInfoChoice, android.view.View modelOrPropertyInfoChoice, android.view.View witnessInfoChoice) {
        // _localFieldCount tells ViewDataBinding how many observable fields the subclass will
        // track.
        super(_bindingComponent, _root, _localFieldCount);
        this.compensationInfoChoice = compensationInfoChoice;
        this.contentLayout = contentLayout;
        this.createReleaseBarContainer = createReleaseBarContainer;
        this.frameContainer = frameContainer;
        this.customInfoChoice = customInfoChoice;
        this.generalReleaseInfoChoice = generalReleaseInfoChoice;
        this.modelOrPropertyInfoChoice = modelOrPropertyInfoChoice;
        this.witnessInfoChoice = witnessInfoChoice;
    }
    public abstract void setItem(@Nullable ThemeColors Item);

    @NonNull
    public final android.view.View compensationInfoChoice;
    @NonNull
    public final android.support.design.widget.AppBarLayout createReleaseBarContainer;
    @NonNull
    public final android.view.View customInfoChoice;
    @NonNull
    public final android.view.View generalReleaseInfoChoice;
    @NonNull
    public final android.view.View modelOrPropertyInfoChoice;
    @NonNull
    public final android.view.View witnessInfoChoice;
}
