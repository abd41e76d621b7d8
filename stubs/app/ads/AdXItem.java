// Stand-in for the app.ads part of the app maker's UML ad SDK (not public): only the members this app calls.
package app.ads;

/** A cross-promo item: texts, button colour ("#RRGGBB"), icon suffix and the promoted package. */
public class AdXItem {
    public String name;
    public String nameRu;
    public String descr;
    public String descrRu;
    public String adXColor;
    public String adXIcon;
    public String pack;
}
