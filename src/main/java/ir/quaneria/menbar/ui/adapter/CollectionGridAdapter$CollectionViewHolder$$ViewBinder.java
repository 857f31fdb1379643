/*
 * Copies the header image, title and subtitle text views of a grid collection row into its
 * holder's fields by resource id, casting each to its field type. It nulls them on unbind so the
 * holder drops its view references.
 */
package ir.quaneria.menbar.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ir.quaneria.menbar.R;

public class CollectionGridAdapter$CollectionViewHolder$$ViewBinder<T extends CollectionGridAdapter.CollectionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookup: a missing id fails here, and the quoted field name is what the resulting
    // error message reports.
    view = finder.findRequiredView(source, R.id.collection_header_iv, "field 'headerImageView'");
    target.headerImageView = finder.castView(view, R.id.collection_header_iv, "field 'headerImageView'");
    view = finder.findRequiredView(source, R.id.collection_title_tv, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.collection_title_tv, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.collection_subtitle_tv, "field 'subtitleTextView'");
    target.subtitleTextView = finder.castView(view, R.id.collection_subtitle_tv, "field 'subtitleTextView'");
  }

  @Override public void unbind(T target) {
    target.headerImageView = null;
    target.titleTextView = null;
    target.subtitleTextView = null;
  }
}
