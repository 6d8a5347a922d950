// Stand-in for the Baidu Map SDK's WalkingRouteResult (no registry serves it): walking routes are never searched, so it carries nothing more.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
