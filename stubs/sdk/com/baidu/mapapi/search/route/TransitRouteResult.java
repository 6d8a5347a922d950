// Stand-in for the Baidu Map SDK's TransitRouteResult (no registry serves it): transit routes are never searched, so it carries nothing more.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
