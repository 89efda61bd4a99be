/* Stand-in for the host application: only the members this project calls. */
package com.subx.render.iapi;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/**
 * Icons found as getImagePath() + "/" + name beside the subclass, cached.
 */
public abstract class AbstractImages
{
    private final Map<String, ImageIcon> icons = new ConcurrentHashMap<>();

    public abstract String getImagePath();

    public ImageIcon getIcon(String name)
    {
        return icons.computeIfAbsent(name, n -> {
            URL url = getClass().getResource(getImagePath() + "/" + n);
            return url != null ? new ImageIcon(url) : null;
        });
    }
}
