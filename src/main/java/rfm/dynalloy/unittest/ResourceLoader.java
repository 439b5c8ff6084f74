package rfm.dynalloy.unittest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Finds the test resources by name. A name is looked up, in this order, as a file path (absolute
 * or relative to the working directory), as a classpath resource, and as a file in the XML
 * fixtures folder. A name found nowhere gives a FileNotFoundException, never null.
 */
public class ResourceLoader {

	/**
	 * Folder of the XML fixtures, relative to the working directory (the project root).
	 */
	protected final static String FIXTURES_FOLDER = "src/test/resources/dynAlloySpecs/astXML/";

	private static ResourceLoader instance = null;

	protected ResourceLoader() {
	}

	public static ResourceLoader getInstance() {
		if(instance == null) {
			instance = new ResourceLoader();
		}
		return instance;
	}

	public InputStream getResourceAsInputStream(String name) throws IOException {
		return getResourceURL(name).openStream();
	}

	public URL getResourceURL(String name) throws IOException {
		if(name == null) {
			throw new FileNotFoundException("no resource name given");
		}
		File file = new File(name);
		if(file.isFile()) {
			return file.toURI().toURL();
		}
		// Classpath resources are looked up without a leading slash.
		String resourceName = name.startsWith("/") ? name.substring(1) : name;
		URL resource = ResourceLoader.class.getClassLoader().getResource(resourceName);
		if(resource != null) {
			return resource;
		}
		File fixture = new File(FIXTURES_FOLDER + name);
		if(fixture.isFile()) {
			return fixture.toURI().toURL();
		}
		throw new FileNotFoundException("resource " + name + " was found neither as a file, nor on the classpath, nor in " + FIXTURES_FOLDER);
	}
}
