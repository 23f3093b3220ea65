/* Stand-in for the WPS Office service API (not the real library; the real one is served by the installed WPS app):
 * an open Workbook. */
package cn.wps.moffice.service.spreadsheet;

public interface Workbook {
}
