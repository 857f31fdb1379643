/*
 * Binds the six views of a SokhanraniAdapter row holder to its fields through ButterKnife's
 * Finder, and clears them again on unbind. bind looks up each view by resource id and casts it to
 * the declared field type; the quoted label names the field when a view is absent, since
 * findRequiredView fails instead of returning null. unbind nulls the same six fields, so a
 * released holder keeps no references to its views.
 */
package ir.quaneria.menbar.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import ir.quaneria.menbar.R;

public class SokhanraniAdapter$SokhanraniViewHolder$$ViewBinder<T extends SokhanraniAdapter.SokhanraniViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for every lookup, because each view is cast and stored
        // right after it is found.
        View view;
        view = finder.findRequiredView(source, R.id.speech_title_tv, "field 'titleTextView'");
        target.titleTextView = finder.castView(view, R.id.speech_title_tv, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.speech_action_btn, "field 'actionButtonView'");
        target.actionButtonView = finder.castView(view, R.id.speech_action_btn, "field 'actionButtonView'");
        view = finder.findRequiredView(source, R.id.progress_wheel, "field 'progressWheelView'");
        target.progressWheelView = finder.castView(view, R.id.progress_wheel, "field 'progressWheelView'");
        view = finder.findRequiredView(source, R.id.speech_size_tv, "field 'sizeTextView'");
        target.sizeTextView = finder.castView(view, R.id.speech_size_tv, "field 'sizeTextView'");
        view = finder.findRequiredView(source, R.id.speech_duration_tv, "field 'durationTextView'");
        target.durationTextView = finder.castView(view, R.id.speech_duration_tv, "field 'durationTextView'");
        view = finder.findRequiredView(source, R.id.speech_time_tv, "field 'performedTextView'");
        target.performedTextView = finder.castView(view, R.id.speech_time_tv, "field 'performedTextView'");
    }

    @Override
    public void unbind(T target) {
        // Cleared in the same order they were bound, so each field set in bind has a matching
        // reset here.
        target.titleTextView = null;
        target.actionButtonView = null;
        target.progressWheelView = null;
        target.sizeTextView = null;
        target.durationTextView = null;
        target.performedTextView = null;
    }
}
