/*
 * Binds the two views of the fragment's layout into its fields and clears them again. bind looks
 * up each id in the source and casts it to the field's type. unbind sets both fields back to null.
 */
package cn.com.quarelor.ldbook;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.quarelor.spbook.R;

public class ApplicationNewFragment$$ViewBinder<T extends ApplicationNewFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the source, and the quoted field name
        // goes into that error; castView then checks the view's type.
        view = (View) finder.findRequiredView(source, R.id.application_settings, "field 'applicationSettings'");
        target.applicationSettings = (ImageView) finder.castView(view, R.id.application_settings, "field 'applicationSettings'");
        view = (View) finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
        target.gridView = (GridView) finder.castView(view, R.id.gridView, "field 'gridView'");
    }

    @Override
    public void unbind(T target) {
        target.applicationSettings = null;
        target.gridView = null;
    }
}
