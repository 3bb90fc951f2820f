// Stand-in for the ShowCaseView library's config.DismissType.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    outside, anywhere, targetView
}
