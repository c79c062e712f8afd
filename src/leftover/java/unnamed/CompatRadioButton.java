/*
 * Radio button that adds support-style tinting and emoji text handling on top of the platform
 * RadioButton. The constructor builds three helpers, for button tint, background tint and
 * compound-drawable tint, each reading the same attribute set against the radio button style, and
 * then loads the emoji helper. Setters that change a drawable call the platform first and then let
 * the matching helper reapply its tint. drawableStateChanged reapplies background and compound
 * tints on every state change. The helper fields are still null while the superclass constructor
 * runs, so any override it calls sees null, which is why most overrides check before use.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.tordetor.NOAANow.R;

public class CompatRadioButton extends RadioButton implements ButtonTintable
{
    public final BackgroundTintHelper backgroundTintHelper;
    public final CompoundButtonHelper compoundButtonHelper;
    public final CompoundDrawablesHelper compoundDrawablesHelper;
    public EmojiViewHelper emojiTextViewHelper;
    
    public CompatRadioButton(final Context context, final AttributeSet set) {
        // The style attribute passed to super is the one each helper below also uses as its
        // default, so the view and its helpers resolve styles alike.
        super(context, set, R.attr.radioButtonStyle);
        ThemeCheck.verify(this, this.getContext());
        (this.compoundButtonHelper = new CompoundButtonHelper(this)).loadFromAttributes(set, R.attr.radioButtonStyle);
        (this.backgroundTintHelper = new BackgroundTintHelper(this)).loadFromAttributes(set, R.attr.radioButtonStyle);
        (this.compoundDrawablesHelper = new CompoundDrawablesHelper(this)).loadFromAttributes(set, R.attr.radioButtonStyle);
        this.getEmojiTextViewHelper().loadFromAttributes(set, R.attr.radioButtonStyle);
    }
    
    /**
     * Creates the helper on first use, so a call to setAllCaps or setFilters that arrives before
     * the constructor body runs still gets one; the constructor's own call then reuses that same
     * instance.
     */
    private EmojiViewHelper getEmojiTextViewHelper() {
        if (this.emojiTextViewHelper == null) {
            this.emojiTextViewHelper = new EmojiViewHelper(this);
        }
        return this.emojiTextViewHelper;
    }
    
    /**
     * Runs on each change of drawable state, such as checked or pressed, so the tints are
     * reapplied and pick the color for the new state.
     */
    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        final BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.applyTint();
        }
        final CompoundDrawablesHelper compoundDrawablesHelper = this.compoundDrawablesHelper;
        if (compoundDrawablesHelper != null) {
            compoundDrawablesHelper.applyCompoundDrawablesTints();
        }
    }
    
    /**
     * Returns null when the background helper is absent, as during superclass construction, and
     * otherwise the helper's current list.
     */
    public ColorStateList getSupportBackgroundTintList() {
        final BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        ColorStateList tintList;
        if (backgroundTintHelper != null) {
            tintList = backgroundTintHelper.getTintList();
        }
        else {
            tintList = null;
        }
        return tintList;
    }
    
    public PorterDuff.Mode getSupportBackgroundTintMode() {
        final BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        PorterDuff.Mode tintMode;
        if (backgroundTintHelper != null) {
            tintMode = backgroundTintHelper.getTintMode();
        }
        else {
            tintMode = null;
        }
        return tintMode;
    }
    
    @Override
    public ColorStateList getSupportButtonTintList() {
        final CompoundButtonHelper compoundButtonHelper = this.compoundButtonHelper;
        ColorStateList tintList;
        if (compoundButtonHelper != null) {
            tintList = compoundButtonHelper.tintList;
        }
        else {
            tintList = null;
        }
        return tintList;
    }
    
    public PorterDuff.Mode getSupportButtonTintMode() {
        final CompoundButtonHelper compoundButtonHelper = this.compoundButtonHelper;
        PorterDuff.Mode tintMode;
        if (compoundButtonHelper != null) {
            tintMode = compoundButtonHelper.tintMode;
        }
        else {
            tintMode = null;
        }
        return tintMode;
    }
    
    public ColorStateList getSupportCompoundDrawablesTintList() {
        return this.compoundDrawablesHelper.getCompoundDrawablesTintList();
    }
    
    public PorterDuff.Mode getSupportCompoundDrawablesTintMode() {
        return this.compoundDrawablesHelper.getCompoundDrawablesTintMode();
    }
    
    @Override
    public void setAllCaps(final boolean allCaps) {
        super.setAllCaps(allCaps);
        this.getEmojiTextViewHelper().setAllCaps(allCaps);
    }
    
    @Override
    public void setBackgroundDrawable(final Drawable backgroundDrawable) {
        super.setBackgroundDrawable(backgroundDrawable);
        final BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            // Notifies the helper only after the platform has swapped the background, so it works
            // on the new drawable.
            backgroundTintHelper.onBackgroundDrawableSet();
        }
    }
    
    @Override
    public void setBackgroundResource(final int backgroundResource) {
        super.setBackgroundResource(backgroundResource);
        final BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            // Same notification as setBackgroundDrawable, but the helper also receives the
            // resource id.
            backgroundTintHelper.onBackgroundResourceSet(backgroundResource);
        }
    }
    
    @Override
    public void setButtonDrawable(final int buttonDrawable) {
        // Resolves the resource id to a Drawable with this view's context and routes it through
        // the Drawable overload, so tint handling lives in one place.
        this.setButtonDrawable(EmojiInputFilters.loadDrawable(this.getContext(), buttonDrawable));
    }
    
    @Override
    public void setButtonDrawable(final Drawable buttonDrawable) {
        super.setButtonDrawable(buttonDrawable);
        final CompoundButtonHelper compoundButtonHelper = this.compoundButtonHelper;
        if (compoundButtonHelper != null) {
            // The flag alternates between calls: a call that finds it clear sets it and applies
            // tint, and the next call clears it without applying. For example, if applyTint sets
            // the button drawable again, that nested call finds the flag set, resets it and
            // returns, so tint is applied once per outside call.
            if (compoundButtonHelper.skipNextApply) {
                compoundButtonHelper.skipNextApply = false;
            }
            else {
                compoundButtonHelper.skipNextApply = true;
                compoundButtonHelper.applyTint();
            }
        }
    }
    
    @Override
    public final void setCompoundDrawables(final Drawable left, final Drawable top, final Drawable right, final Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // Compound drawables are retinted every time they are replaced, whether they are set by
        // absolute or by relative position.
        final CompoundDrawablesHelper compoundDrawablesHelper = this.compoundDrawablesHelper;
        if (compoundDrawablesHelper != null) {
            compoundDrawablesHelper.applyCompoundDrawablesTints();
        }
    }
    
    @Override
    public final void setCompoundDrawablesRelative(final Drawable start, final Drawable top, final Drawable end, final Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        final CompoundDrawablesHelper compoundDrawablesHelper = this.compoundDrawablesHelper;
        if (compoundDrawablesHelper != null) {
            compoundDrawablesHelper.applyCompoundDrawablesTints();
        }
    }
    
    public void setEmojiCompatEnabled(final boolean enabled) {
        this.getEmojiTextViewHelper().setEnabled(enabled);
    }
    
    @Override
    public void setFilters(final InputFilter[] filters) {
        // Wraps the given filters with the emoji helper's filters. The cast needs the helper's
        // filter implementation to be an EmojiInputFilters, or a ClassCastException is thrown.
        super.setFilters(((EmojiInputFilters)this.getEmojiTextViewHelper().filters.impl).wrapFilters(filters));
    }
    
    public void setSupportBackgroundTintList(final ColorStateList supportBackgroundTintList) {
        final BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setTintList(supportBackgroundTintList);
        }
    }
    
    public void setSupportBackgroundTintMode(final PorterDuff.Mode supportBackgroundTintMode) {
        final BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setTintMode(supportBackgroundTintMode);
        }
    }
    
    @Override
    public void setSupportButtonTintList(final ColorStateList tintList) {
        final CompoundButtonHelper compoundButtonHelper = this.compoundButtonHelper;
        if (compoundButtonHelper != null) {
            // The value and its has-flag are both set before applyTint, so the helper applies the
            // new list at once; a null list is still recorded and flagged.
            compoundButtonHelper.tintList = tintList;
            compoundButtonHelper.hasTintList = true;
            compoundButtonHelper.applyTint();
        }
    }
    
    @Override
    public void setSupportButtonTintMode(final PorterDuff.Mode tintMode) {
        final CompoundButtonHelper compoundButtonHelper = this.compoundButtonHelper;
        if (compoundButtonHelper != null) {
            // Same pattern as the tint list: store the mode, mark it as set, then apply.
            compoundButtonHelper.tintMode = tintMode;
            compoundButtonHelper.hasTintMode = true;
            compoundButtonHelper.applyTint();
        }
    }
    
    public void setSupportCompoundDrawablesTintList(final ColorStateList colorStateList) {
        final CompoundDrawablesHelper compoundDrawablesHelper = this.compoundDrawablesHelper;
        // Stores the list, then applies it to the current compound drawables right away.
        compoundDrawablesHelper.setCompoundDrawablesTintList(colorStateList);
        compoundDrawablesHelper.applyCompoundDrawablesTints();
    }
    
    public void setSupportCompoundDrawablesTintMode(final PorterDuff.Mode mode) {
        final CompoundDrawablesHelper compoundDrawablesHelper = this.compoundDrawablesHelper;
        compoundDrawablesHelper.setCompoundDrawablesTintMode(mode);
        compoundDrawablesHelper.applyCompoundDrawablesTints();
    }
}
