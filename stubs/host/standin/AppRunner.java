/*
 * The host's part of the start and the tests: runs the app under Robolectric with the operator
 * server stand-in on loopback. The server is started once per JVM over a copy of stubs/data,
 * and the setting actiontv.server points the app at it before any app class loads.
 * The standin package is kept out of Robolectric's sandbox so that every test sees one server.
 */
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public class AppRunner extends RobolectricTestRunner {

    private static OperatorServer server;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    /** The one server stand-in of this JVM, started on first use. */
    public static synchronized OperatorServer server() {
        if (server == null) {
            try {
                Path data = Files.createTempDirectory("operator-data");
                copy(Path.of("stubs", "data"), data);
                server = new OperatorServer(data.toFile());
                String address = server.start(0);
                // a setting given with "{server}" in it keeps its other hosts (e.g. dead ones);
                // else two names for the one server, so that the host fail-over has somewhere to go
                String given = System.getProperty("actiontv.server", "");
                System.setProperty("actiontv.server", given.contains("{server}") ? given.replace("{server}", address)
                        : address + ",localhost:" + address.substring(address.indexOf(':') + 1));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.")
                .build();
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path source : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) Files.createDirectories(target);
                else Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
