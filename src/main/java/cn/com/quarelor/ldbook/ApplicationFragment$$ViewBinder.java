/*
 * Finds each view of the ApplicationFragment layout by resource id and stores it, cast to the
 * field's declared type, in the matching field of the target fragment. unbind sets the same
 * nineteen fields back to null. bind has to run on the inflated layout before any of those fields
 * is read, and unbind after that layout is gone. Each lookup and cast passes a description naming
 * the field, so a failure can report which field it was filling.
 */
package cn.com.quarelor.ldbook;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.util.FlowIndicator;
import cn.com.quarelor.ldbook.util.GuideGallery;
import cn.com.quarelor.spbook.R;

public class ApplicationFragment$$ViewBinder<T extends cn.com.quarelor.ldbook.ApplicationFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated root view that the finder searches. findRequiredView fails rather than
   * returning null when the id is absent, and castView fails when the view found is not of the
   * field's type, so a mismatched layout stops binding at the first bad field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused to hold each found view only until it has been cast and stored.
    View view;
    view = finder.findRequiredView(source, R.id.application_settings, "field 'applicationSettings'");
    // Each pair of lines follows one pattern: look the id up, then cast and assign, both tagged
    // with the field's name.
    target.applicationSettings = (ImageView) finder.castView(view, R.id.application_settings, "field 'applicationSettings'");
    view = finder.findRequiredView(source, R.id.notebook_number, "field 'notebookNumber'");
    target.notebookNumber = (TextView) finder.castView(view, R.id.notebook_number, "field 'notebookNumber'");
    view = finder.findRequiredView(source, R.id.application_notebook, "field 'applicationNotebook'");
    target.applicationNotebook = (LinearLayout) finder.castView(view, R.id.application_notebook, "field 'applicationNotebook'");
    view = finder.findRequiredView(source, R.id.application_presentation, "field 'applicationPresentation'");
    target.applicationPresentation = (TextView) finder.castView(view, R.id.application_presentation, "field 'applicationPresentation'");
    view = finder.findRequiredView(source, R.id.filemanager_text, "field 'filemanagerText'");
    target.filemanagerText = (TextView) finder.castView(view, R.id.filemanager_text, "field 'filemanagerText'");
    view = finder.findRequiredView(source, R.id.application_filemanager, "field 'applicationFilemanager'");
    target.applicationFilemanager = (TextView) finder.castView(view, R.id.application_filemanager, "field 'applicationFilemanager'");
    view = finder.findRequiredView(source, R.id.application_code, "field 'applicationCode'");
    target.applicationCode = (TextView) finder.castView(view, R.id.application_code, "field 'applicationCode'");
    view = finder.findRequiredView(source, R.id.application_health, "field 'applicationHealth'");
    target.applicationHealth = (LinearLayout) finder.castView(view, R.id.application_health, "field 'applicationHealth'");
    view = finder.findRequiredView(source, R.id.application_enterphone, "field 'applicationEnterphone'");
    target.applicationEnterphone = (LinearLayout) finder.castView(view, R.id.application_enterphone, "field 'applicationEnterphone'");
    view = finder.findRequiredView(source, R.id.application_phonedialer, "field 'applicationPhonedialer'");
    target.applicationPhonedialer = (LinearLayout) finder.castView(view, R.id.application_phonedialer, "field 'applicationPhonedialer'");
    view = finder.findRequiredView(source, R.id.application_phonebook, "field 'applicationPhonebook'");
    target.applicationPhonebook = (TextView) finder.castView(view, R.id.application_phonebook, "field 'applicationPhonebook'");
    view = finder.findRequiredView(source, R.id.application_traffic, "field 'applicationTraffic'");
    target.applicationTraffic = (LinearLayout) finder.castView(view, R.id.application_traffic, "field 'applicationTraffic'");
    view = finder.findRequiredView(source, R.id.application_money, "field 'applicationMoney'");
    target.applicationMoney = (TextView) finder.castView(view, R.id.application_money, "field 'applicationMoney'");
    view = finder.findRequiredView(source, R.id.application_smallchange, "field 'applicationSmallchange'");
    target.applicationSmallchange = (LinearLayout) finder.castView(view, R.id.application_smallchange, "field 'applicationSmallchange'");
    // The id and the field name differ here (traffic_clear is stored in clearCacheBtn); the
    // description carries the field name, not the id.
    view = finder.findRequiredView(source, R.id.traffic_clear, "field 'clearCacheBtn'");
    target.clearCacheBtn = (LinearLayout) finder.castView(view, R.id.traffic_clear, "field 'clearCacheBtn'");
    // The gallery and indicator are custom view classes, so the cast only succeeds when the layout
    // declares exactly these classes or subclasses of them.
    view = finder.findRequiredView(source, R.id.home_headview_gallery, "field 'headviewGallery'");
    target.headviewGallery = (GuideGallery) finder.castView(view, R.id.home_headview_gallery, "field 'headviewGallery'");
    view = finder.findRequiredView(source, R.id.home_headview_indicator, "field 'headviewIndicator'");
    target.headviewIndicator = (FlowIndicator) finder.castView(view, R.id.home_headview_indicator, "field 'headviewIndicator'");
    // The field keeps its underscore name exactly as declared in the fragment, since the generated
    // code assigns to it directly.
    view = finder.findRequiredView(source, R.id.input_version, "field 'input_version'");
    target.input_version = (ImageView) finder.castView(view, R.id.input_version, "field 'input_version'");
    view = finder.findRequiredView(source, R.id.authority_detail, "field 'authorityDetail'");
    target.authorityDetail = (LinearLayout) finder.castView(view, R.id.authority_detail, "field 'authorityDetail'");
  }

  /**
   * Clears every field that bind filled, in the same order, so the fragment keeps no reference to
   * views of a destroyed layout; ButterKnife.unbind in the fragment's onDestroyView reaches this
   * method.
   */
  @Override public void unbind(T target) {
    target.applicationSettings = null;
    target.notebookNumber = null;
    target.applicationNotebook = null;
    target.applicationPresentation = null;
    target.filemanagerText = null;
    target.applicationFilemanager = null;
    target.applicationCode = null;
    target.applicationHealth = null;
    target.applicationEnterphone = null;
    target.applicationPhonedialer = null;
    target.applicationPhonebook = null;
    target.applicationTraffic = null;
    target.applicationMoney = null;
    target.applicationSmallchange = null;
    target.clearCacheBtn = null;
    target.headviewGallery = null;
    target.headviewIndicator = null;
    target.input_version = null;
    target.authorityDetail = null;
  }
}
