// Stand-in for the Baidu Map SDK's PoiDetailResult (no registry serves it): detail searches are never asked for, so it carries nothing more.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
