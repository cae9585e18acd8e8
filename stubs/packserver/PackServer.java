/*
 * Stand-in for the pack server, which can't be had. It serves, on 127.0.0.1 at the port of
 * R.string.map_url (8089), what the app downloads:
 *   /countries/<map file>  the map of countries (src/main/assets/countries/)
 *   /packs/<name>.zip      the pack built from stubs/packserver/packs/<name>/ (pack.xml + media/)
 *   /media/<file>          an image, found as media/md5(its url) in the map's or a pack's folder
 * Start it from the project root: java -cp target/classes packserver.PackServer [port]
 */
package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PackServer {

    public static final int PORT = 8089;

    private static final File COUNTRIES = new File("src/main/assets/countries");
    private static final File PACKS = new File("stubs/packserver/packs");

    private final HttpServer server;

    public PackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (path.startsWith("/countries/")) {
            body = read(new File(COUNTRIES, name));
        } else if (path.startsWith("/packs/") && name.endsWith(".zip")) {
            body = zip(new File(PACKS, name.substring(0, name.length() - 4)));
        } else if (path.startsWith("/media/")) {
            String file = md5("http://" + exchange.getRequestHeaders().getFirst("Host") + path);
            body = read(new File(COUNTRIES, "media/" + file));
            File[] packs = PACKS.listFiles();
            for (int i = 0; body == null && packs != null && i < packs.length; i++) {
                body = read(new File(packs[i], "media/" + file));
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** The pack folder as a zip whose first entry is the media/ directory, then pack.xml and the media. */
    private static byte[] zip(File pack) throws IOException {
        File[] media = new File(pack, "media").listFiles();
        if (!new File(pack, "pack.xml").isFile() || media == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("media/"));
            zip.putNextEntry(new ZipEntry("pack.xml"));
            zip.write(read(new File(pack, "pack.xml")));
            for (File file : media) {
                zip.putNextEntry(new ZipEntry("media/" + file.getName()));
                zip.write(read(file));
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        new PackServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Pack server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }
}
