/*
 * The instance fields describe one playback, so a fresh config means no autoplay, starting from
 * position 0. The static labels change together through setQualityLabels and keep the last values
 * set, for every instance in the process.
 */
package media.player.core.api.model;

//播放器配置;
public class PlayerConfig {
    //清晰度显示名, 所有播放器共用;
    public static String qualityUndefn = "";
    public static String qualityMsd = "";
    public static String qualitySd = "";
    public static String qualityHd = "";
    public static String qualityShd = "";
    public static String qualityFhd = "";

    public long startPosition = 0; //起播位置
    public boolean autoPlay = false;
    public String definitionName = ""; //清晰度名
    public String definitionUrl = ""; //清晰度地址
    public String routeName = ""; //线路名

    public static void setQualityLabels(String undefn, String msd, String sd, String hd, String shd, String fhd) {
        qualityUndefn = undefn;
        qualityMsd = msd;
        qualitySd = sd;
        qualityHd = hd;
        qualityShd = shd;
        qualityFhd = fhd;
    }
}
