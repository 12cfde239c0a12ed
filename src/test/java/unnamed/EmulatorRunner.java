package unnamed;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.MethodSorters;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the MIDlet in MicroEmulator as the README's start command does, then runs the test class
 * as loaded by the MIDlet's own class loader, so that the test sees the running game.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {

	public EmulatorRunner(Class<?> testClass) throws InitializationError {
		super(loadInEmulator(testClass));
	}

	private static Class<?> loadInEmulator(Class<?> testClass) throws InitializationError {
		String testClasses = new File(testClass.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--propertiesjad", "game.jad", "--appclasspath",
				testClasses, "game.GameMIDlet" });
		try {
			MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
			// JUnit's annotations must be the runner's own classes to be found on the test.
			Class<?>[] shared = { Test.class, Before.class, After.class, BeforeClass.class, FixMethodOrder.class,
					MethodSorters.class };
			for (int i = 0; i < shared.length; i++) {
				loader.disableClassPreporcessing(shared[i]);
			}
			return loader.loadClass(testClass.getName());
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}
}
