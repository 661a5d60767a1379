/*
 * Stand-in for the text recognition (OCR) service that OcrMainActivity posts its pictures to (a
 * real one can't be had here). POST /ocr with a JPEG body answers, as UTF-8 text, what Debian's
 * tesseract (package tesseract-ocr) reads in the picture; nothing when it finds no text.
 * Start from the project folder: java stubs/OcrService.java [port]
 * (port 18081 by default; R.string.ocr_url points at it).
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class OcrService {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ocr", exchange -> {
            Path image = Files.createTempFile("ocr", ".jpg");
            try (InputStream in = exchange.getRequestBody()) {
                Files.copy(in, image, StandardCopyOption.REPLACE_EXISTING);
            }
            byte[] text;
            try {
                Process tesseract = new ProcessBuilder("tesseract", image.toString(), "stdout")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                text = tesseract.getInputStream().readAllBytes();
                tesseract.waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                Files.delete(image);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, text.length == 0 ? -1 : text.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(text);
            }
        });
        server.start();
        System.out.println("OCR service on port " + port);
    }
}
