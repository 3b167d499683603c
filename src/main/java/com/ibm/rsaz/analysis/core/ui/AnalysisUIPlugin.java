/*
 * This class runs the UI plugin's lifecycle. It keeps a static handle to itself and caches SWT
 * images in three places: iconCache holds images loaded from bundle URLs, keyed by the URL's
 * external form; images holds images from workbench adapters, keyed by descriptor; unknownImage is
 * a single fallback warning icon. stop disposes all of them. It also builds locale-aware image
 * descriptors from the icons folder and reads text files from a bundle into a string. The
 * constructor must run before any static image method, because it creates iconCache and sets
 * plugin.
 */
package com.ibm.rsaz.analysis.core.ui;

import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * This class controls all aspects of the UI plugin's lifecycle.
 */
public class AnalysisUIPlugin extends AbstractUIPlugin {

	/**
	 * Charset used by getStylesheet to decode the file it reads.
	 */
	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$
	
	/**
	 * A special path argument required by OSGi for translated text resources.
	 */
	private static final String TRANSLATE_PATH_ARGUMENT = "$nl$"; //$NON-NLS-1$
	
	/**
	 * Folder under the bundle root, placed after the $nl$ prefix by getImageDescriptor.
	 */
	private static final String IMAGES = "icons"; //$NON-NLS-1$

	/**
	 * Set only by the constructor, so it stays null until the framework builds the plugin;
	 * getImageDescriptor and UIMessages both dereference it.
	 */
	private static AnalysisUIPlugin plugin = null;
	/**
	 * Keyed by the URL's external form, so the same file reached through different getImage
	 * overloads shares one Image instance.
	 */
	private static Hashtable<String, Image> iconCache = null;
	private static Image unknownImage = null;
	
	/**
	 * Entries are found through the descriptor's own equals and hashCode, so equal descriptors
	 * from different adapters share one Image.
	 */
	private static Map<ImageDescriptor, Image> images= new HashMap<ImageDescriptor, Image>(2);

	public AnalysisUIPlugin() {
		plugin = this;
		iconCache = new Hashtable<String, Image>();
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public static String getPluginId() {
		return Platform.getBundle("com.ibm.rsaz.analysis.core.ui").getSymbolicName(); //$NON-NLS-1$
	}

	/**
	 * A null URL gives the shared warning icon; otherwise the first call creates the image and
	 * later calls return that same instance, which stop disposes, so callers must not dispose it.
	 */
	public static Image getImage(URL url) {
		if (url != null) {
			String urlStr = url.toExternalForm();
			Image img = iconCache.get(urlStr);
			if (img == null) {
				img = ImageDescriptor.createFromURL(url).createImage();
				iconCache.put(urlStr, img);
			}
			return img;
		}

		return getUnknownImage();
	}

	/**
	 * @return the image shown where an image cannot be found, made once
	 */
	private static Image getUnknownImage() {
		// Built lazily, which needs a running workbench; stop clears it so a later call builds a
		// new one.
		if (unknownImage == null) {
			unknownImage = PlatformUI.getWorkbench().getSharedImages()
					.getImageDescriptor(ISharedImages.IMG_OBJS_WARN_TSK)
					.createImage();
		}
		return unknownImage;
	}

	public static Image getImage(String filename) {
		// A null plugin id makes the lookup search this plugin's own bundle.
		return getImage(null, filename);
	}

	/**
	 * Finds the file in the bundle through getImageUrl and caches the result by URL; a bundle or
	 * file that cannot be found falls through to the warning icon.
	 */
	public static Image getImage(String pluginId, String filename) {
		URL imageUrl = getImageUrl(pluginId, filename);
		if (imageUrl != null) {
			String imageUrlStr = imageUrl.toExternalForm();
			Image img = iconCache.get(imageUrlStr);
			if (img == null) {
				img = ImageDescriptor.createFromURL(imageUrl).createImage();
				iconCache.put(imageUrlStr, img);
			}
			return img;
		}

		// Use local plugin id if pluginId is null
		String innerPluginId = pluginId == null ? getPluginId() : pluginId;
		URL url = null;

		Bundle bundle = Platform.getBundle(innerPluginId);
		if (bundle != null) {
			url = FileLocator.find(bundle, new Path(filename), null);
			if (url != null) {
				String urlStr = url.toExternalForm();
				Image img = iconCache.get(urlStr);
				if (img == null) {
					img = ImageDescriptor.createFromURL(url).createImage();
					iconCache.put(urlStr, img);
				}
				return img;
			}
		}

		return getUnknownImage();
	}

	/**
	 * Returns null when the bundle is not installed or the file is absent, e.g. getImageUrl(null,
	 * "icons/x.gif") searches only this plugin.
	 */
	public static URL getImageUrl(String pluginId, String filename) {
		// Use local plugin id if pluginId is null
		String innerPluginId = pluginId == null ? getPluginId() : pluginId;
		URL url = null;

		Bundle bundle = Platform.getBundle(innerPluginId);
		if (bundle != null) {
			url = FileLocator.find(bundle, new Path(filename), null);
		}

		return url;
	}
	
	/**
	 * Unlike the other overloads, this returns null rather than the warning icon when there is no
	 * adaptable, no workbench adapter, or no descriptor.
	 */
	public static Image getImage(IAdaptable adaptable) {
		if (adaptable != null) {
			Object o = adaptable.getAdapter(IWorkbenchAdapter.class);
			if (o instanceof IWorkbenchAdapter) {
				ImageDescriptor id = ((IWorkbenchAdapter)o).getImageDescriptor(adaptable);
				if (id != null) {
					Image image = images.get(id);
					if (image == null) {
						image = id.createImage();
						images.put(id, image);
					}
					return image;
				}
			}
		}
		return null;
	}

	public void stop(BundleContext context) throws Exception {
		// Adapter images are skipped if already disposed, while iconCache entries are disposed
		// unconditionally; super.stop runs last so the bundle is still active during disposal.
		Set<Map.Entry<ImageDescriptor, Image>> entries = images.entrySet();
		for (Iterator<Map.Entry<ImageDescriptor, Image>> iter = entries.iterator(); iter.hasNext();) {
			Image image = iter.next().getValue();
			if (image != null && !image.isDisposed())
				image.dispose();
		}
		for (Image image : iconCache.values()) {
			image.dispose();
		}
		if (unknownImage != null) {
			unknownImage.dispose();
			unknownImage = null;
		}
		super.stop(context);
	}

	public static AnalysisUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * For "run.gif" the path becomes "$nl$/icons/run.gif", which FileLocator resolves to a
	 * locale-specific copy first; any exception, including a null plugin, yields the missing-image
	 * descriptor.
	 */
	public static ImageDescriptor getImageDescriptor(final String filename) {
		StringBuffer sb = new StringBuffer(IMAGES);
		sb.append('/').append(filename);
		IPath path = new Path(TRANSLATE_PATH_ARGUMENT).append(sb.toString());
		try {
			return ImageDescriptor.createFromURL(FileLocator.find(plugin.getBundle(), path, null));
		} catch(Exception ex) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}
	
	/**
	 * Each line of the bundle file is appended with the platform line separator, including the
	 * last line; on an IOException the error is logged and whatever was read so far, possibly
	 * nothing, is returned.
	 */
	public static String getStylesheet(String namespace, String filePath) {
		StringBuffer sb = new StringBuffer();
		Bundle bundle = Platform.getBundle(namespace);
		
		BufferedReader bs = null;
		try {
			String location = FileLocator.resolve(FileLocator.find(bundle, new Path(filePath), null)).toExternalForm();
			// Take the file path of the resolved URL
			location = new Path(new URL(location).getFile()).toOSString();
			
			bs = new BufferedReader(new InputStreamReader(new FileInputStream(location), ENCODING));
			
			String s = bs.readLine();
			while (s != null) {
				sb.append(s).append(AnalysisConstants.LINE_SEPARATOR);
				s = bs.readLine();
			}
			
		} catch (IOException e) {
			Log.severe(e.getLocalizedMessage(), e);
		} finally {
			// Closing in finally releases the file even when reading failed partway.
			if (bs != null) {
				try {
					bs.close();
				} catch (IOException ex) {
					Log.severe("", ex); //$NON-NLS-1$
				} 
			}
		}
		
		return sb.toString();
	}
}
