// Stand-in for the Baidu Frontia SDK's FrontiaApplication (no registry serves it): a plain Application base.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
