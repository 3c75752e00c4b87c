// Stand-in for the game's puzzle server (a game's server is not rebuilt): HTTPS on 127.0.0.1 with
// its own self-signed certificate (key in puzzleserver.p12 beside this file, certificate shipped
// as src/main/assets/ws-certificate.pem). POST /puzzle with numcol and count answers a word search
// puzzle; POST /definitions with the same fields answers that puzzle's words with their meanings.
// Words and meanings come from src/main/assets/wfdlist.txt. Paths are read from the project root.
// Run by itself: java -cp target/classes server.PuzzleServer PORT
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PuzzleServer {
    static final String KEYSTORE = "stubs/server/puzzleserver.p12";
    static final char[] PASSWORD = "puzzleserver".toCharArray();
    static final String WORDLIST = "src/main/assets/wfdlist.txt";

    /** The app's arrays, category 1 to 8, and the row and column step of each. */
    static final String[] CATEGORIES = {"h", "hR", "v", "vR", "dR", "dRR", "dL", "dLR"};
    static final int[] ROW_STEP = {0, 0, 1, -1, 1, -1, 1, -1};
    static final int[] COL_STEP = {1, -1, 0, 0, 1, -1, -1, 1};

    private final HttpsServer https;

    private PuzzleServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/puzzle", exchange -> answer(exchange, false));
        https.createContext("/definitions", exchange -> answer(exchange, true));
        https.start();
    }

    /** Starts the server on the port (0 takes a free one). */
    public static PuzzleServer start(int port) throws Exception {
        return new PuzzleServer(port);
    }

    public int port() {
        return https.getAddress().getPort();
    }

    public void stop() {
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PuzzleServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Puzzle server on https://127.0.0.1:" + server.port() + "/puzzle and /definitions");
    }

    private static void answer(HttpExchange exchange, boolean definitions) throws IOException {
        int status = 200;
        String reply;
        try {
            int numcol = -1;
            Integer count = null;
            for (String field : readBody(exchange.getRequestBody()).split("&")) {
                String[] pair = field.split("=", 2);
                if (pair[0].equals("numcol")) numcol = Integer.parseInt(pair[1]);
                if (pair[0].equals("count")) count = Integer.parseInt(pair[1]);
            }
            if (!"POST".equals(exchange.getRequestMethod()) || numcol < 4 || numcol > 40 || count == null) {
                throw new IllegalArgumentException("numcol and count are needed");
            }
            reply = definitions ? definitions(place(numcol, count)) : puzzle(numcol, count);
        } catch (RuntimeException e) {
            status = 400;
            reply = "Bad request: " + e.getMessage();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A word placed from (row, col), both counted from 1, in the direction of its category. */
    static class Placed {
        final String word, meaning;
        final int category, row, col;

        Placed(String word, String meaning, int category, int row, int col) {
            this.word = word;
            this.meaning = meaning;
            this.category = category;
            this.row = row;
            this.col = col;
        }
    }

    /**
     * Places words from the list in a numcol by numcol grid, taking the eight directions in turn;
     * a word crosses another only on an equal letter. The same numcol and count give the same
     * puzzle.
     */
    static List<Placed> place(int numcol, int count) throws IOException {
        List<String[]> words = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(WORDLIST), StandardCharsets.UTF_8)) {
            String[] parts = line.split(":::", 2);
            if (parts.length == 2 && parts[0].length() <= numcol) {
                words.add(parts);
            }
        }
        Random random = new Random(numcol * 100003L + count);
        Collections.shuffle(words, random);
        char[][] grid = new char[numcol][numcol];
        List<Placed> placed = new ArrayList<>();
        int wanted = 8 + numcol / 3;
        for (String[] entry : words) {
            if (placed.size() == wanted) break;
            String word = entry[0].toUpperCase();
            int category = placed.size() % 8;
            for (int attempt = 0; attempt < 200; attempt++) {
                int row = random.nextInt(numcol), col = random.nextInt(numcol);
                if (fits(grid, word, row, col, category)) {
                    for (int k = 0; k < word.length(); k++) {
                        grid[row + k * ROW_STEP[category]][col + k * COL_STEP[category]] = word.charAt(k);
                    }
                    placed.add(new Placed(entry[0], entry[1], category + 1, row + 1, col + 1));
                    break;
                }
            }
        }
        return placed;
    }

    private static boolean fits(char[][] grid, String word, int row, int col, int category) {
        for (int k = 0; k < word.length(); k++) {
            int r = row + k * ROW_STEP[category], c = col + k * COL_STEP[category];
            if (r < 0 || c < 0 || r >= grid.length || c >= grid.length) return false;
            if (grid[r][c] != 0 && grid[r][c] != word.charAt(k)) return false;
        }
        return true;
    }

    /** The reply to POST /puzzle: the words under the app's eight category arrays. */
    public static String puzzle(int numcol, int count) throws IOException {
        List<Placed> puzzle = place(numcol, count);
        StringBuilder json = new StringBuilder("{\"cw\":{");
        for (int category = 1; category <= 8; category++) {
            json.append(category > 1 ? "," : "").append('"').append(CATEGORIES[category - 1]).append("\":[");
            String separator = "";
            for (Placed p : puzzle) {
                if (p.category == category) {
                    json.append(separator).append("{\"w\":\"").append(p.word).append("\",\"c\":\"")
                            .append(p.row).append('-').append(p.col).append("\"}");
                    separator = ",";
                }
            }
            json.append(']');
        }
        return json.append("}}").toString();
    }

    static String definitions(List<Placed> puzzle) {
        StringBuilder text = new StringBuilder();
        for (Placed p : puzzle) {
            text.append(text.length() > 0 ? ";;;" : "").append(p.word).append(" - ").append(p.meaning);
        }
        return text.toString();
    }
}
