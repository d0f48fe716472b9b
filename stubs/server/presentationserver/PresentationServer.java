/*
 * Stand-in presentation server. The PC side of the remote, which drives a real slide show, can't
 * be had here, so this small program takes its place: it holds a deck (a name, a note per page and
 * one PNG per page, made here or read from a folder) and a current page, and speaks the app's
 * protocol from that state: commands and replies on a TCP port, the page pictures on a second
 * port, and its announcement to the discovery group when asked.
 *
 * Run alone: java stubs/server/presentationserver/PresentationServer.java [port] [pages|folder]
 */
package presentationserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PresentationServer {
	private static final Charset GBK = Charset.forName("GBK");
	private static final Pattern COMMAND = Pattern.compile("R:\\d|G:\\d+|Z:-?\\d+,-?\\d+|C:\\d+,-?\\d+,-?\\d+|[SNPFLB]");

	private final String name;
	private final String[] notes;
	private final byte[][] pictures;
	private final ServerSocket commandServer;
	private final ServerSocket pictureServer;
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	private int currentPage = 1;
	private OutputStream client = null;

	public PresentationServer(String host, int port, String name, String[] notes, byte[][] pictures) throws IOException {
		this.name = name;
		this.notes = notes;
		this.pictures = pictures;
		commandServer = new ServerSocket();
		commandServer.setReuseAddress(true);
		commandServer.bind(new InetSocketAddress(host, port));
		pictureServer = new ServerSocket(0, 5, InetAddress.getByName(host));
		accept(commandServer, true);
		accept(pictureServer, false);
	}

	/** A deck of plain pages: "Page n" notes and one solid PNG each, a colour a page. */
	public static PresentationServer withPages(String host, int port, int pages) throws IOException {
		String[] notes = new String[pages];
		byte[][] pictures = new byte[pages][];
		for (int i = 0; i < pages; i++) {
			notes[i] = "Page " + (i + 1);
			pictures[i] = makePicture(Color.getHSBColor(i / (float) pages, 0.6f, 0.9f));
		}
		return new PresentationServer(host, port, "deck.ppt", notes, pictures);
	}

	/** A deck from a folder's PNG files, in name order. */
	public static PresentationServer fromFolder(String host, int port, File folder) throws IOException {
		File[] files = folder.listFiles((dir, file) -> file.endsWith(".png"));
		Arrays.sort(files);
		String[] notes = new String[files.length];
		byte[][] pictures = new byte[files.length][];
		for (int i = 0; i < files.length; i++) {
			notes[i] = files[i].getName();
			pictures[i] = Files.readAllBytes(files[i].toPath());
		}
		return new PresentationServer(host, port, folder.getName(), notes, pictures);
	}

	public static byte[] makePicture(Color color) throws IOException {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 40, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public int getPort() {
		return commandServer.getLocalPort();
	}

	public int getPicturePort() {
		return pictureServer.getLocalPort();
	}

	public synchronized int getCurrentPage() {
		return currentPage;
	}

	/** The next command the app sent, or null when none came in time. */
	public String nextCommand(long timeoutMillis) throws InterruptedException {
		return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	private void accept(ServerSocket server, boolean commands) {
		start(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					// each connection on its own thread, so one left open does not hold back the next
					start(() -> serveConnection(socket, commands), commands ? "server-command-client" : "server-picture-client");
				} catch (IOException e) {
					// the server was closed
				}
			}
		}, commands ? "server-commands" : "server-pictures");
	}

	private void serveConnection(Socket socket, boolean commands) {
		try (socket) {
			if (commands) serve(socket.getInputStream(), socket.getOutputStream());
			else sendPictures(socket.getInputStream(), socket.getOutputStream());
		} catch (IOException e) {
			// the app closed its side, or the server was closed
		}
	}

	private static void start(Runnable work, String name) {
		Thread thread = new Thread(work, name);
		thread.setDaemon(true);
		thread.start();
	}

	/** Serves one command channel, a socket's or an RFCOMM socket's streams, until it closes. */
	public void serve(InputStream in, OutputStream out) throws IOException {
		synchronized (this) {
			client = out;
		}
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) > 0) {
			Matcher m = COMMAND.matcher(new String(buffer, 0, count, GBK));
			while (m.find()) handle(m.group(), out);
		}
	}

	/** Answers one command on the connection that sent it. */
	private synchronized void handle(String command, OutputStream out) throws IOException {
		System.out.println("server: received " + command);
		int count = notes.length;
		switch (command.charAt(0)) {
		case 'R':
			send(out, "Re:R", "FILENAME:" + name, "TOTALPAGE:" + count);
			sendPage(out);
			send(out, "TRANSFERSTART:" + getPicturePort() + "|" + count);
			break;
		case 'S':
			send(out, "Re:S");
			break;
		case 'N':
			movePage(currentPage + 1, out);
			break;
		case 'P':
			movePage(currentPage - 1, out);
			break;
		case 'F':
			movePage(1, out);
			break;
		case 'L':
			movePage(count, out);
			break;
		case 'G':
			movePage(Integer.parseInt(command.substring(2)), out);
			break;
		default:
			// B, Z and C are taken and logged only
		}
		received.add(command);
	}

	private void movePage(int page, OutputStream out) throws IOException {
		currentPage = Math.max(1, Math.min(notes.length, page));
		sendPage(out);
	}

	private void sendPage(OutputStream out) throws IOException {
		send(out, "CURRENTPAGE:" + currentPage);
		for (String line : notes[currentPage - 1].split("\n")) send(out, "PAGENOTE:" + line);
	}

	private synchronized void send(OutputStream out, String... lines) throws IOException {
		if (out == null) return;
		for (String line : lines) out.write((line + "\n").getBytes(GBK));
		out.flush();
	}

	/** Tells the latest client that the presentation closed. */
	public synchronized void sendClose() throws IOException {
		send(client, "CLOSE");
	}

	/** Picture channel: after TRANSFERREADY, each page as a 12-byte length header and the PNG. */
	void sendPictures(InputStream in, OutputStream out) throws IOException {
		byte[] ready = in.readNBytes("TRANSFERREADY".length());
		if (!"TRANSFERREADY".equals(new String(ready, GBK))) return;
		for (byte[] picture : pictures) {
			byte[] header = new byte[12];
			byte[] digits = String.valueOf(picture.length).getBytes(GBK);
			System.arraycopy(digits, 0, header, 0, digits.length);
			out.write(header);
			out.write(picture);
		}
		out.flush();
	}

	/** Announces this server to the discovery group, with a Bluetooth name and address. */
	public void announce(String host, String btName, String btAddress) throws IOException {
		byte[] data = ("RPSERVERIP:" + host + "|" + getPort() + ";RPBTSERVER:" + btName + "|" + btAddress).getBytes(GBK);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.238"), 1900));
		}
	}

	public void close() throws IOException {
		commandServer.close();
		pictureServer.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 63729;
		String deck = args.length > 1 ? args[1] : "8";
		PresentationServer server = deck.matches("\\d+") ? withPages("127.0.0.1", port, Integer.parseInt(deck))
				: fromFolder("127.0.0.1", port, new File(deck));
		System.out.println("server: listening on 127.0.0.1:" + server.getPort() + ", pictures on " + server.getPicturePort());
		System.out.println("server: type close to send CLOSE");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			if (line.trim().equals("close")) server.sendClose();
		}
		Thread.currentThread().join();
	}
}
