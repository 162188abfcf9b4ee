/*
 * Ad formats with codes 1 to 14, plus a lookup from code back to constant.
 */
package stats;

public enum AdFormat {
    /**
     * 横幅广告
     */
    BANNER(1),
    /**
     * 插屏广告
     */
    INTERSTITIAL(2),
    /**
     * 激励广告
     */
    REWARD_VIDEO(3),
    /**
     * 开屏广告
     */
    SPLASH(4),
    /**
     * 原生模板广告
     */
    NATIVE_BANNER(5),
    /**
     * 原生模板全屏广告
     */
    NATIVE_INTERSTITIAL(6),
    /**
     * 自渲染原生icon广告
     */
    NATIVE_ICON(7),
    /**
     * 全屏视频广告
     */
    INTERSTITIAL_VIDEO(8),
    /**
     * 自渲染广告
     */
    NATIVE(9),
    /**
     * 原生模板广告
     */
    NATIVE_TEMPLATE(10),
    /**
     * 自渲染原生开屏
     */
    NATIVE_SPLASH(11),
    /**
     * 原生模板开屏
     */
    NATIVE_TEMPLATE_SPLASH(12),
    /**
     * 原生模板全屏广告
     */
    NATIVE_TEMPLATE_INTERSTITIAL(13),
    /**
     * 原生模板广告
     */
    NATIVE_TEMPLATE_BANNER(14);

    /**
     * Each code appears once, so a lookup never depends on the order of constants.
     */
    public int code;

    AdFormat(int code) {
        this.code = code;
    }

    /**
     * Scans values() and returns the match. Any code outside 1 to 14, such as 0 or 15, yields
     * null, so callers must check for it.
     */
    public static AdFormat fromCode(int code) {
        for (AdFormat format : values()) {
            if (format.code == code) {
                return format;
            }
        }
        return null;
    }
}
