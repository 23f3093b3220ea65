/*
 * Connects the nineteen view fields of MyApplicationFragment to views in an inflated layout, and
 * later releases them. bind looks up each resource id in the source view through the ButterKnife
 * Finder and casts the result to the field's declared type. unbind sets the same fields back to
 * null. The fragment calls bind from onCreateView through ButterKnife.bind(this, view) and unbind
 * from onDestroyView, so the fields are usable only between those two calls.
 */
package cn.com.quarelor.ldbook;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.spbook.R;

/**
 * T is bounded by MyApplicationFragment, so an instance of any subclass can be bound. The target
 * fields have no access modifier, so this binder can assign them only because it sits in the same
 * package.
 */
public class MyApplicationFragment$$ViewBinder<T extends MyApplicationFragment> implements ButterKnife.ViewBinder<T>{

  /**
   * Each required lookup throws if the id is absent from source, and puts the quoted field
   * description in the message, so every one of these ids must exist in the layout. castView then
   * casts to the field type, so a change of view kind in the layout, such as application_money no
   * longer being a TextView, fails here rather than later.
   */
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each lookup before the view is cast and stored.
    View view;
    view = finder.findRequiredView(source, R.id.application_settings, "field 'applicationSettings'");
    target.applicationSettings = finder.castView(view, R.id.application_settings, "field 'applicationSettings'");
    view = finder.findRequiredView(source, R.id.sllinear, "field 'sllinear'");
    target.sllinear = finder.castView(view, R.id.sllinear, "field 'sllinear'");
    view = finder.findRequiredView(source, R.id.notebook_number, "field 'notebookNumber'");
    target.notebookNumber = finder.castView(view, R.id.notebook_number, "field 'notebookNumber'");
    view = finder.findRequiredView(source, R.id.application_notebook, "field 'applicationNotebook'");
    target.applicationNotebook = finder.castView(view, R.id.application_notebook, "field 'applicationNotebook'");
    view = finder.findRequiredView(source, R.id.application_presentation, "field 'applicationPresentation'");
    target.applicationPresentation = finder.castView(view, R.id.application_presentation, "field 'applicationPresentation'");
    view = finder.findRequiredView(source, R.id.filemanager_text, "field 'filemanagerText'");
    target.filemanagerText = finder.castView(view, R.id.filemanager_text, "field 'filemanagerText'");
    view = finder.findRequiredView(source, R.id.application_filemanager, "field 'applicationFilemanager'");
    target.applicationFilemanager = finder.castView(view, R.id.application_filemanager, "field 'applicationFilemanager'");
    view = finder.findRequiredView(source, R.id.application_code, "field 'applicationCode'");
    target.applicationCode = finder.castView(view, R.id.application_code, "field 'applicationCode'");
    view = finder.findRequiredView(source, R.id.application_health, "field 'applicationHealth'");
    target.applicationHealth = finder.castView(view, R.id.application_health, "field 'applicationHealth'");
    view = finder.findRequiredView(source, R.id.application_njtraffic, "field 'applicationNjtraffic'");
    target.applicationNjtraffic = finder.castView(view, R.id.application_njtraffic, "field 'applicationNjtraffic'");
    view = finder.findRequiredView(source, R.id.application_njenvironmental, "field 'applicationNjenvironmental'");
    target.applicationNjenvironmental = finder.castView(view, R.id.application_njenvironmental, "field 'applicationNjenvironmental'");
    view = finder.findRequiredView(source, R.id.application_phonedialer, "field 'applicationPhonedialer'");
    target.applicationPhonedialer = finder.castView(view, R.id.application_phonedialer, "field 'applicationPhonedialer'");
    view = finder.findRequiredView(source, R.id.application_phonebook, "field 'applicationPhonebook'");
    target.applicationPhonebook = finder.castView(view, R.id.application_phonebook, "field 'applicationPhonebook'");
    view = finder.findRequiredView(source, R.id.application_traffic, "field 'applicationTraffic'");
    target.applicationTraffic = finder.castView(view, R.id.application_traffic, "field 'applicationTraffic'");
    view = finder.findRequiredView(source, R.id.application_money, "field 'applicationMoney'");
    target.applicationMoney = finder.castView(view, R.id.application_money, "field 'applicationMoney'");
    view = finder.findRequiredView(source, R.id.application_smallchange, "field 'applicationSmallchange'");
    target.applicationSmallchange = finder.castView(view, R.id.application_smallchange, "field 'applicationSmallchange'");
    view = finder.findRequiredView(source, R.id.application_ntChildrenLib, "field 'applicationNtChildrenLib'");
    target.applicationNtChildrenLib = finder.castView(view, R.id.application_ntChildrenLib, "field 'applicationNtChildrenLib'");
    view = finder.findRequiredView(source, R.id.application_ntEconomicOpe, "field 'applicationNtEconomicOpe'");
    target.applicationNtEconomicOpe = finder.castView(view, R.id.application_ntEconomicOpe, "field 'applicationNtEconomicOpe'");
    // The id traffic_clear is stored in clearCacheBtn. The description string uses the field name,
    // so an error message names the field rather than the id.
    view = finder.findRequiredView(source, R.id.traffic_clear, "field 'clearCacheBtn'");
    target.clearCacheBtn = finder.castView(view, R.id.traffic_clear, "field 'clearCacheBtn'");
  }

  /**
   * Clears exactly the fields that bind set, in the same order, so the fragment stops referencing
   * the destroyed views. Any access to them after this and before the next bind sees null.
   */
  @Override 
  public void unbind(T target) {
    target.applicationSettings = null;
    target.sllinear = null;
    target.notebookNumber = null;
    target.applicationNotebook = null;
    target.applicationPresentation = null;
    target.filemanagerText = null;
    target.applicationFilemanager = null;
    target.applicationCode = null;
    target.applicationHealth = null;
    target.applicationNjtraffic = null;
    target.applicationNjenvironmental = null;
    target.applicationPhonedialer = null;
    target.applicationPhonebook = null;
    target.applicationTraffic = null;
    target.applicationMoney = null;
    target.applicationSmallchange = null;
    target.applicationNtChildrenLib = null;
    target.applicationNtEconomicOpe = null;
    target.clearCacheBtn = null;
  }
}
