/* Stand-in for the WPS Office service API (not the real library; the real one is served by the installed WPS app):
 * an open Presentation. */
package cn.wps.moffice.service.presentation;

public interface Presentation {
}
