/*
 * Stand-in for the app's web service (the real server can't be had here). It serves POST
 * ws_lesson.php (form field course_id) and POST ws_test.php (form field lesson_id) from the data
 * file stubs/data.txt, building each reply from the posted id in the form the app reads: a JSON
 * array whose element 0 is {"success", "message"}; an id with nothing to serve gets success "0".
 * Run: java stubs/server/stub/WebService.java [port, default 8080] [data file, default stubs/data.txt]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class WebService {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/data.txt");
        System.out.println("Web service stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1 (port 0 takes a free one) and returns it. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ws_lesson.php", ex -> reply(ex, lessons(rows, param(ex, "course_id"))));
        server.createContext("/ws_test.php", ex -> reply(ex, test(rows, param(ex, "lesson_id"))));
        server.start();
        return server;
    }

    private static String lessons(List<String[]> rows, String courseId) {
        StringBuilder out = new StringBuilder();
        for (String[] l : rows) {
            if (l[0].equals("L") && l[1].equals(courseId)) {
                out.append(",{\"id\":").append(l[2]).append(",\"lesson_name\":").append(quote(l[3])).append('}');
            }
        }
        return status(out, "No lessons for this course");
    }

    private static String test(List<String[]> rows, String lessonId) {
        StringBuilder out = new StringBuilder();
        for (String[] q : rows) {
            if (!q[0].equals("Q") || !q[1].equals(lessonId)) continue;
            out.append(",{\"id\":").append(q[2]).append(",\"question\":").append(quote(q[3])).append(",\"0\":[");
            String sep = "";
            for (String[] a : rows) {
                if (a[0].equals("A") && a[1].equals(q[2])) {
                    out.append(sep).append("{\"id\":").append(a[2]).append(",\"question_id\":").append(q[2])
                            .append(",\"answer\":").append(quote(a[4])).append(",\"is_right\":").append(a[3]).append('}');
                    sep = ",";
                }
            }
            out.append("]}");
        }
        return status(out, "No test for this lesson");
    }

    /** Prepends the status element: success "1" when there are records, else "0" with the message. */
    private static String status(StringBuilder records, String emptyMessage) {
        String head = records.length() > 0 ? "{\"success\":\"1\",\"message\":\"OK\"}"
                : "{\"success\":\"0\",\"message\":" + quote(emptyMessage) + "}";
        return "[" + head + records + "]";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Reads one field of the form-encoded POST body, or "" when absent. */
    private static String param(HttpExchange ex, String name) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals(name)) return URLDecoder.decode(kv[1], "UTF-8");
        }
        return "";
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
