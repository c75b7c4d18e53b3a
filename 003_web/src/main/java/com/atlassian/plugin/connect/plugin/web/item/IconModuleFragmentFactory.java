package com.atlassian.plugin.connect.plugin.web.item;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

/**
 * Writes the icon of a web item as {@code <icon width height><link>url</link></icon>}.
 */
public class IconModuleFragmentFactory
{
    public Element createFragmentWithTargetUrl(int width, int height, String targetUrl)
    {
        Element icon = new DOMElement("icon");
        icon.addAttribute("width", Integer.toString(width));
        icon.addAttribute("height", Integer.toString(height));
        icon.addElement("link").setText(targetUrl);
        return icon;
    }
}
