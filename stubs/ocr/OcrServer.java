// Stand-in for the OCR service that scanner.ScanImageTask calls, which can't be had here: a small
// http server that hands each POSTed image to Debian's tesseract and answers with the text it reads.
// Start it with `java stubs/ocr/OcrServer.java [port]` (port 8765 by default, as in R.string.ocr_url).
package ocr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class OcrServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("OCR stand-in listening on http://localhost:" + port + "/ocr");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ocr", OcrServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "POST an image\n".getBytes());
            return;
        }
        byte[] image = exchange.getRequestBody().readAllBytes();
        Process tesseract = new ProcessBuilder("tesseract", "stdin", "stdout", "--psm", "6")
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        try (OutputStream in = tesseract.getOutputStream()) {
            in.write(image);
        }
        byte[] text = tesseract.getInputStream().readAllBytes();
        try {
            int status = tesseract.waitFor() == 0 ? 200 : 422;
            reply(exchange, status, text);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            reply(exchange, 500, new byte[0]);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
