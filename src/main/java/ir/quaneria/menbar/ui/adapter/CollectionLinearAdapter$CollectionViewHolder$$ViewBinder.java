/*
 * Binds the header image and title text view of a linear collection row into its holder by
 * resource id, casting each, and nulls both on unbind; unlike the grid binder, there is no
 * subtitle field.
 */
package ir.quaneria.menbar.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ir.quaneria.menbar.R;

public class CollectionLinearAdapter$CollectionViewHolder$$ViewBinder<T extends CollectionLinearAdapter.CollectionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.collection_header_iv, "field 'headerImageView'");
    target.headerImageView = finder.castView(view, R.id.collection_header_iv, "field 'headerImageView'");
    view = finder.findRequiredView(source, R.id.collection_title_tv, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.collection_title_tv, "field 'titleTextView'");
  }

  /**
   * Clearing both fields releases the row's views once the holder is unbound.
   */
  @Override public void unbind(T target) {
    target.headerImageView = null;
    target.titleTextView = null;
  }
}
