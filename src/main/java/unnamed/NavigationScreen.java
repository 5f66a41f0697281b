package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Navigation view that shows route status text while in screen state 3.
 */
public final class NavigationScreen extends GuidanceScreen
{
  public NavigationScreen()
  {
    super(3);
  }
  
  public final void showNavigationStatus(int isGPS, String distance, String target, Image icon)
  {
    if (this.mode == 3)
    {
      // Start text when isGPS is 0; arrival text when distance is empty, is "0" or reads like "0x"
      // without a decimal point; otherwise distance-to-target text.
      String routeText = isGPS == 0 ? new StringBuffer().append("导航开始在 ").append(target).append("行驶 ").append(distance).toString() : (
        (distance.length() == 0) || (distance.charAt(0) == '0') && (distance.length() == 1 || distance.charAt(1) != '.') ? 
        

        new StringBuffer().append("到达 ").append(target.indexOf("@") > 0 ? new StringBuffer().append(target.substring(0, target.indexOf("@"))).append(", ").append(target.substring(target.indexOf("@") + 1)).toString() : target).toString() : 


        new StringBuffer().append("行驶 ").append(distance).append(" 到  ").append(target).toString());
      
      if (icon != null)
      {
        // Each call with an icon adds another label child.
        this.turnIcon = new ScrollLabel(icon);
        addChild(this.turnIcon);
      }
      
      setInstruction(routeText);
    }
  }
}
