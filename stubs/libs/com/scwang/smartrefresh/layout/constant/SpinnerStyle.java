// Stand-in for SmartRefreshLayout 1.x's SpinnerStyle: how a header follows the pull
// (Translate: slides down with the content; Scale: is stretched to the pulled height).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    Scale
}
