/*
 * Connects a CollectionsFragment's three view fields to the views with matching ids in an inflated
 * layout, and clears them again. bind finds each id with findRequiredView, which fails with the
 * field's name in its message if the view is absent, then casts it to the field's type. unbind
 * sets all three fields back to null.
 */
package ir.quaneria.menbar.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import ir.quaneria.menbar.R;

public class CollectionsFragment$$ViewBinder<T extends CollectionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.load_progress, "field 'mLoadingProgress'");
    target.mLoadingProgress = finder.castView(view, R.id.load_progress, "field 'mLoadingProgress'");
    view = finder.findRequiredView(source, R.id.retry_load_button, "field 'mRetryLoadingButton'");
    target.mRetryLoadingButton = finder.castView(view, R.id.retry_load_button, "field 'mRetryLoadingButton'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mLoadingProgress = null;
    target.mRetryLoadingButton = null;
    target.mRecyclerView = null;
  }
}
