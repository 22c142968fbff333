/*
 * Bugzilla stand-in server: not Bugzilla, only the part the app uses. XML-RPC on POST /xmlrpc.cgi
 * and Atom bug lists on GET /buglist.cgi, on 127.0.0.1. Users and products come from a seed file;
 * bugs, comments and changes live in memory. It answers one request at a time on a plain socket,
 * so query strings with characters the app leaves unencoded (^ | " [ ] { } \) are accepted.
 * Start: java stubs/bugzilla/bugzilla/standin/BugzillaStandIn.java <port> stubs/bugzilla/seed.txt
 */
package bugzilla.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BugzillaStandIn {

	private static final List<String> OPEN = List.of("UNCONFIRMED", "CONFIRMED", "NEW", "ASSIGNED", "REOPENED", "IN_PROGRESS");
	private static final List<String> CLOSED = List.of("RESOLVED", "VERIFIED", "CLOSED");
	private static final String[] UPDATABLE = { "product", "component", "summary", "version", "op_sys", "platform", "priority", "severity", "status", "resolution" };
	private static final Map<String, String> FIELD_NAMES = Map.of("short_desc", "summary", "bug_status", "status", "bug_severity", "severity", "rep_platform", "platform", "reporter", "creator");
	private static final DateTimeFormatter RPC_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter FEED_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter ATOM_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

	private static class Fault extends RuntimeException {
		final int code;

		Fault(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	private static class User {
		int id;
		String login, password, name;
	}

	private static class Product {
		int id;
		String name;
		Map<String, String> components = new LinkedHashMap<>();
		List<String> versions = new ArrayList<>();
	}

	private static class Comment {
		int id;
		String text, author;
		Instant time;
	}

	private static class Bug {
		int id;
		Map<String, String> f = new LinkedHashMap<>();
		List<String> cc;
		LocalDate deadline;
		Instant created, changed;
		List<Comment> comments = new ArrayList<>();
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Product> products = new LinkedHashMap<>();
	private final TreeMap<Integer, Bug> bugs = new TreeMap<>();
	private final Map<String, User> sessions = new HashMap<>();
	private int lastCommentId;
	private final ServerSocket socket;

	public static BugzillaStandIn start(int port, Path seed) throws IOException {
		return new BugzillaStandIn(port, seed);
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		BugzillaStandIn s = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Bugzilla stand-in at http://127.0.0.1:" + s.port());
	}

	private BugzillaStandIn(int port, Path seed) throws IOException {
		for (String line : Files.readAllLines(seed)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] c = Arrays.stream(line.split("\\|", -1)).map(String::trim).toArray(String[]::new);
			switch (c[0]) {
			case "user":
				User u = new User();
				u.id = users.size() + 1;
				u.login = c[1];
				u.password = c[2];
				u.name = c[3];
				users.put(u.login, u);
				break;
			case "product":
				Product p = new Product();
				p.id = products.size() + 1;
				p.name = c[1];
				products.put(p.name, p);
				break;
			case "component":
				products.get(c[1]).components.put(c[2], c[3]);
				break;
			case "version":
				products.get(c[1]).versions.add(c[2]);
				break;
			case "bug":
				Bug b = createBug(map("product", c[1], "component", c[2], "version", c[3], "assigned_to", c[5], "status", c[6],
						"severity", c[8], "summary", c[10], "description", c[11]), users.get(c[4]));
				b.f.put("resolution", c[7]);
				b.deadline = c[9].isEmpty() ? null : LocalDate.parse(c[9]);
				break;
			default:
				throw new IOException("Unknown seed line: " + line);
			}
		}
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(this::serve, "bugzilla-stand-in").start();
	}

	// HTTP

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				s.setSoTimeout(30000);
				exchange(new BufferedInputStream(s.getInputStream()), s.getOutputStream());
			} catch (Exception e) {
				if (!socket.isClosed())
					System.err.println("Bugzilla stand-in: " + e);
			}
		}
	}

	private void exchange(InputStream in, OutputStream out) throws IOException {
		String request = line(in);
		String target = request.substring(request.indexOf(' ') + 1, request.lastIndexOf(' '));
		Map<String, String> headers = new HashMap<>();
		for (String h = line(in); !h.isEmpty(); h = line(in))
			headers.merge(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT), h.substring(h.indexOf(':') + 1).trim(), (a, b) -> a + "; " + b);
		if ("100-continue".equalsIgnoreCase(headers.get("expect")))
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
		int mark = target.indexOf('?');
		String path = mark < 0 ? target : target.substring(0, mark);
		List<String> extra = new ArrayList<>();
		String status = "200 OK", type = "text/xml", reply;
		if (path.equals("/xmlrpc.cgi") && request.startsWith("POST ")) {
			reply = xmlrpc(body, session(headers.getOrDefault("cookie", "")), extra);
		} else if (path.equals("/buglist.cgi")) {
			// Bug lists always come back as Atom here, whatever ctype asks for. Bugzilla's
			// buglist.cgi answers in HTML unless ctype=atom is given.
			type = "application/atom+xml";
			try {
				reply = buglist(query(mark < 0 ? "" : target.substring(mark + 1)));
			} catch (RuntimeException e) {
				status = "400 Bad Request";
				type = "text/plain";
				reply = "Bad search: " + e.getMessage();
			}
		} else {
			// Every other page answers 404 here, including the show_bug.cgi links the feed gives.
			// Bugzilla serves those pages.
			status = "404 Not Found";
			type = "text/plain";
			reply = "Not found: " + path;
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		StringBuilder head = new StringBuilder("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "; charset=UTF-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n");
		for (String h : extra)
			head.append(h + "\r\n");
		out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
		out.write(bytes);
		out.flush();
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				throw new IOException("connection closed mid-request");
			b.write(c);
		}
		return b.toString(StandardCharsets.UTF_8).replaceFirst("\r$", "");
	}

	// XML-RPC

	@SuppressWarnings("unchecked")
	private String xmlrpc(byte[] body, User me, List<String> extra) {
		String reply;
		try {
			Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
			Element params = child(call, "params");
			List<Element> param = params == null ? List.of() : children(params);
			Object in = param.isEmpty() ? Map.of() : parse(child(param.get(0), "value"));
			reply = "<params><param>" + value(call(child(call, "methodName").getTextContent().trim(), (Map<String, Object>) in, me, extra)) + "</param></params>";
		} catch (Fault f) {
			reply = "<fault>" + value(map("faultCode", f.code, "faultString", f.getMessage())) + "</fault>";
		} catch (Exception e) {
			reply = "<fault>" + value(map("faultCode", -32700, "faultString", "Invalid XML-RPC request: " + e)) + "</fault>";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse>" + reply + "</methodResponse>\n";
	}

	private Object call(String method, Map<String, Object> in, User me, List<String> extra) {
		switch (method) {
		case "User.login":
			User u = users.get(str(in, "login"));
			if (u == null || !u.password.equals(str(in, "password")))
				throw new Fault(300, "The username or password you entered is not valid.");
			String token = UUID.randomUUID().toString();
			sessions.put(token, u);
			extra.add("Set-Cookie: Bugzilla_logincookie=" + token + "; Path=/");
			return map("id", u.id);
		case "Bugzilla.version":
			// Always reports 4.4.1, whereas a real Bugzilla reports its installed version.
			return map("version", "4.4.1");
		case "User.get":
			// Only ids are read. names and match, which Bugzilla's User.get also accepts, are
			// ignored here.
			Set<String> userIds = ids(in.get("ids"));
			return map("users", users.values().stream().filter(x -> userIds.contains("" + x.id))
					.map(x -> map("id", x.id, "name", x.login, "email", x.login, "real_name", x.name)).collect(Collectors.toList()));
		case "Product.get_enterable_products":
			return map("ids", products.values().stream().map(p -> p.id).collect(Collectors.toList()));
		case "Product.get":
			// Products are looked up by ids only. names, which Bugzilla's Product.get also
			// accepts, are ignored.
			Set<String> productIds = ids(in.get("ids"));
			return map("products", products.values().stream().filter(p -> productIds.contains("" + p.id))
					.map(p -> map("id", p.id, "name", p.name,
							"components", p.components.entrySet().stream().map(c -> map("name", c.getKey(), "default_assigned_to", c.getValue())).collect(Collectors.toList()),
							"versions", p.versions.stream().map(v -> map("name", v)).collect(Collectors.toList())))
					.collect(Collectors.toList()));
		case "Bug.get":
			List<Object> found = new ArrayList<>();
			// Ids must be numbers. An alias, which Bugzilla accepts, fails here with fault 101.
			for (Object id : list(in.get("ids"))) {
				Bug b = bug(id);
				Map<String, Object> m = map("id", b.id);
				// Only the stored fields and the two times are returned. Bugzilla's Bug.get also
				// returns cc, alias, url and other fields.
				m.putAll(b.f);
				m.put("creation_time", b.created);
				m.put("last_change_time", b.changed);
				found.add(m);
			}
			return map("bugs", found);
		case "Bug.comments":
			Map<String, Object> byBug = new LinkedHashMap<>();
			// Only ids are read. comment_ids and new_since, which Bugzilla's Bug.comments accepts,
			// are ignored.
			for (Object id : list(in.get("ids"))) {
				Bug b = bug(id);
				byBug.put("" + b.id, map("comments", b.comments.stream()
						.map(c -> map("id", c.id, "text", c.text, "author", c.author, "time", c.time)).collect(Collectors.toList())));
			}
			return map("bugs", byBug);
		case "Bug.add_comment":
			loggedIn(me);
			Bug b = bug(in.get("id"));
			if (str(in, "comment").isEmpty())
				throw new Fault(54, "You must enter a comment.");
			// is_private and work_time, which Bugzilla's Bug.add_comment accepts, are ignored
			// here.
			return map("id", addComment(b, str(in, "comment"), me));
		case "Bug.create":
			return map("id", createBug(in, loggedIn(me)).id);
		case "Bug.update":
			loggedIn(me);
			return map("bugs", update(in));
		default:
			throw new Fault(-32601, "The method '" + method + "' is not known.");
		}
	}

	private User session(String cookies) {
		for (String cookie : cookies.split(";")) {
			String[] kv = cookie.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals("Bugzilla_logincookie") && sessions.containsKey(kv[1]))
				return sessions.get(kv[1]);
		}
		return null;
	}

	private static User loggedIn(User me) {
		if (me == null)
			throw new Fault(410, "You must log in before using this part of Bugzilla.");
		return me;
	}

	private Bug bug(Object id) {
		String key = String.valueOf(id).trim();
		Bug b = key.matches("\\d{1,9}") ? bugs.get(Integer.valueOf(key)) : null;
		if (b == null)
			throw new Fault(101, "Bug #" + key + " does not exist.");
		return b;
	}

	private Product product(String name) {
		Product p = products.get(name);
		if (p == null)
			throw new Fault(106, "There is no product named '" + name + "'.");
		return p;
	}

	private static void check(Product p, String component, String version) {
		if (!p.components.containsKey(component))
			throw new Fault(51, "There is no component named '" + component + "' in the '" + p.name + "' product.");
		if (!p.versions.contains(version))
			throw new Fault(104, "There is no version named '" + version + "' in the '" + p.name + "' product.");
	}

	private Bug createBug(Map<String, Object> in, User reporter) {
		Product p = product(str(in, "product"));
		check(p, str(in, "component"), str(in, "version"));
		if (str(in, "summary").isEmpty())
			throw new Fault(32000, "You must enter a summary for this bug.");
		Bug b = new Bug();
		b.id = bugs.isEmpty() ? 1 : bugs.lastKey() + 1;
		b.f.put("summary", str(in, "summary"));
		b.f.put("product", p.name);
		b.f.put("component", str(in, "component"));
		b.f.put("version", str(in, "version"));
		b.f.put("status", or(str(in, "status"), "CONFIRMED"));
		b.f.put("resolution", str(in, "resolution"));
		b.f.put("creator", reporter.login);
		b.f.put("assigned_to", or(str(in, "assigned_to"), p.components.get(str(in, "component"))));
		b.f.put("severity", or(str(in, "severity"), "normal"));
		b.f.put("priority", or(str(in, "priority"), "---"));
		b.f.put("platform", or(str(in, "platform"), "All"));
		b.f.put("op_sys", or(str(in, "op_sys"), "All"));
		b.cc = list(in.get("cc")).stream().map(c -> String.valueOf(c).trim()).filter(c -> !c.isEmpty()).collect(Collectors.toList());
		b.created = now();
		addComment(b, str(in, "description"), reporter);
		bugs.put(b.id, b);
		return b;
	}

	private int addComment(Bug b, String text, User author) {
		Comment c = new Comment();
		c.id = ++lastCommentId;
		c.text = text;
		c.author = author.login;
		c.time = now();
		b.comments.add(c);
		b.changed = c.time;
		return c.id;
	}

	private List<Object> update(Map<String, Object> in) {
		List<Bug> targets = new ArrayList<>();
		for (Object id : list(in.containsKey("ids") ? in.get("ids") : in.get("id")))
			targets.add(bug(id));
		List<Object> out = new ArrayList<>();
		for (Bug b : targets) {
			Map<String, String> next = new LinkedHashMap<>(b.f);
			// Only the fields in UPDATABLE are applied. A comment, a cc change or a deadline,
			// which Bugzilla's Bug.update accepts, is dropped.
			for (String k : UPDATABLE)
				if (!str(in, k).isEmpty())
					next.put(k, str(in, k));
			check(product(next.get("product")), next.get("component"), next.get("version"));
			if (OPEN.contains(next.get("status")))
				next.put("resolution", "");
			Map<String, Object> changes = new LinkedHashMap<>();
			for (String k : UPDATABLE)
				if (!next.get(k).equals(b.f.get(k)))
					changes.put(k, map("added", next.get(k), "removed", b.f.get(k)));
			b.f = next;
			if (!changes.isEmpty())
				b.changed = now();
			// Each result carries only id and changes. Bugzilla's Bug.update also returns alias
			// and last_change_time.
			out.add(map("id", b.id, "changes", changes));
		}
		return out;
	}

	// Bug lists

	private String buglist(Map<String, List<String>> q) {
		// Bugs are always listed by ascending id. An order parameter, which Bugzilla's buglist.cgi
		// sorts by, is ignored.
		List<Bug> found = bugs.values().stream().filter(b -> matches(b, q)).collect(Collectors.toList());
		int limit = first(q, "limit").matches("\\d{1,9}") ? Integer.parseInt(first(q, "limit")) : 0;
		return feed(limit > 0 && found.size() > limit ? found.subList(0, limit) : found);
	}

	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new HashMap<>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			q.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s.replaceAll("%(?![0-9A-Fa-f]{2})", "%25"), StandardCharsets.UTF_8);
	}

	private static String first(Map<String, List<String>> q, String name) {
		return q.getOrDefault(name, List.of()).stream().filter(v -> !v.isBlank()).findFirst().orElse("").trim();
	}

	private boolean matches(Bug b, Map<String, List<String>> q) {
		Set<String> statuses = new HashSet<>();
		for (String s : q.getOrDefault("bug_status", List.of())) {
			if (s.equals("__open__") || s.equals("__all__"))
				statuses.addAll(OPEN);
			if (s.equals("__closed__") || s.equals("__all__"))
				statuses.addAll(CLOSED);
			statuses.add(s);
		}
		if (!statuses.isEmpty() && !statuses.contains(b.f.get("status")))
			return false;
		List<String> wanted = q.getOrDefault("product", List.of()).stream().filter(p -> !p.isBlank()).collect(Collectors.toList());
		if (!wanted.isEmpty() && wanted.stream().noneMatch(p -> p.trim().equalsIgnoreCase(b.f.get("product"))))
			return false;
		// content is matched by case-blind substrings of the summary and comments, where Bugzilla
		// uses its full-text search.
		if (!first(q, "content").isEmpty() && !test("matches", first(q, "content"), values(b, "content")))
			return false;
		for (String field : List.of("short_desc", "longdesc", "bug_id"))
			if (!first(q, field).isEmpty() && !test(or(first(q, field + "_type"), field.equals("bug_id") ? "anyexact" : "allwordssubstr"), first(q, field), values(b, field)))
				return false;
		String from = first(q, "deadlinefrom"), to = first(q, "deadlineto");
		if ((!from.isEmpty() || !to.isEmpty()) && (b.deadline == null || !from.isEmpty() && b.deadline.isBefore(date(from)) || !to.isEmpty() && b.deadline.isAfter(date(to))))
			return false;
		String email = first(q, "email1");
		if (!email.isEmpty()) {
			boolean asked = false, hit = false;
			for (String role : List.of("assigned_to", "reporter", "cc", "longdesc"))
				if (!first(q, "email" + role + "1").isEmpty()) {
					asked = true;
					hit |= test(or(first(q, "emailtype1"), "substring"), email, values(b, role.equals("longdesc") ? "commenter" : role));
				}
			if (asked && !hit)
				return false;
		}
		boolean chart = false, charted = false;
		for (String key : q.keySet())
			if (key.startsWith("field0-0-")) {
				String n = key.substring("field0-0-".length());
				charted = true;
				chart |= test(first(q, "type0-0-" + n), first(q, "value0-0-" + n), values(b, first(q, key)));
			}
		return !charted || chart;
	}

	private static List<String> values(Bug b, String field) {
		List<String> texts = b.comments.stream().map(c -> c.text).collect(Collectors.toList());
		switch (field) {
		case "bug_id":
			return List.of("" + b.id);
		case "longdesc":
			return texts;
		case "content":
			texts.add(0, b.f.get("summary"));
			return texts;
		case "commenter":
			return b.comments.stream().map(c -> c.author).collect(Collectors.toList());
		case "cc":
			return b.cc;
		default:
			String v = b.f.get(FIELD_NAMES.getOrDefault(field, field));
			return v == null ? List.of() : List.of(v);
		}
	}

	/** Negative types hold when no value matches their positive type; "matches" wants every word or "phrase" somewhere in the values. */
	private static boolean test(String type, String value, List<String> values) {
		if (type.equals("matches")) {
			String all = String.join("\n", values).toLowerCase(Locale.ROOT);
			Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(value.toLowerCase(Locale.ROOT));
			while (m.find())
				if (!all.contains(m.group(1) != null ? m.group(1) : m.group(2)))
					return false;
			return true;
		}
		String positive = type.equals("notregexp") ? "regexp" : type.equals("notequals") ? "exact" : type.equals("nowords") ? "anywords" : type;
		return values.stream().anyMatch(v -> hit(positive, value, v)) != !positive.equals(type);
	}

	private static boolean hit(String type, String value, String text) {
		String lowText = text.toLowerCase(Locale.ROOT), lowValue = value.toLowerCase(Locale.ROOT);
		List<String> words = Arrays.stream(lowValue.split("[\\s,]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
		switch (type) {
		case "exact":
			return lowText.equals(lowValue);
		case "anyexact":
			return words.contains(lowText);
		case "casesubstring":
			return text.contains(value);
		case "regexp":
			return Pattern.compile(value, Pattern.CASE_INSENSITIVE).matcher(text).find();
		case "allwordssubstr":
			return words.stream().allMatch(lowText::contains);
		case "anywordssubstr":
			return words.stream().anyMatch(lowText::contains);
		case "allwords":
			return words.stream().allMatch(w -> Pattern.compile("(?<![\\p{L}\\p{N}_])" + Pattern.quote(w) + "(?![\\p{L}\\p{N}_])").matcher(lowText).find());
		case "anywords":
			return words.stream().anyMatch(w -> Pattern.compile("(?<![\\p{L}\\p{N}_])" + Pattern.quote(w) + "(?![\\p{L}\\p{N}_])").matcher(lowText).find());
		default:
			return lowText.contains(lowValue);
		}
	}

	private static LocalDate date(String text) {
		String[] ymd = text.split("-");
		return LocalDate.of(Integer.parseInt(ymd[0].trim()), Integer.parseInt(ymd[1].trim()), Integer.parseInt(ymd[2].trim()));
	}

	private String feed(List<Bug> found) {
		String base = "http://127.0.0.1:" + port();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">\n<title>Bug List</title>\n")
				.append("<link rel=\"alternate\" type=\"text/html\" href=\"" + base + "/buglist.cgi\"/>\n<id>" + base + "/buglist.cgi</id>\n")
				.append("<updated>" + ATOM_TIME.format(now()) + "</updated>\n");
		for (Bug b : found) {
			String[][] rows = { { "Product", b.f.get("product") }, { "Component", b.f.get("component") }, { "Assignee", b.f.get("assigned_to") },
					{ "Reporter", b.f.get("creator") }, { "Status", b.f.get("status") }, { "Resolution", b.f.get("resolution") },
					{ "Priority", b.f.get("priority") }, { "Severity", b.f.get("severity") },
					{ "Creation date", FEED_TIME.format(b.created) }, { "Last changed date", FEED_TIME.format(b.changed) } };
			StringBuilder table = new StringBuilder("<table>\n");
			for (String[] row : rows)
				table.append("<tr><th>" + row[0] + "</th> <td>" + esc(row[1]) + "</td></tr>\n");
			String link = base + "/show_bug.cgi?id=" + b.id;
			sb.append("<entry>\n<title>" + esc("[Bug " + b.id + "] " + b.f.get("summary")) + "</title>\n")
					.append("<link rel=\"alternate\" type=\"text/html\" href=\"" + link + "\"/>\n<id>" + link + "</id>\n")
					.append("<author><name>" + esc(b.f.get("creator")) + "</name></author>\n")
					.append("<updated>" + ATOM_TIME.format(b.changed) + "</updated>\n")
					.append("<content type=\"html\">" + esc(table + "</table>") + "</content>\n</entry>\n");
		}
		return sb.append("</feed>\n").toString();
	}

	// XML and HTTP helpers

	private static Object parse(Element value) {
		List<Element> typed = children(value);
		if (typed.isEmpty())
			return value.getTextContent();
		Element e = typed.get(0);
		String text = e.getTextContent();
		switch (e.getTagName()) {
		case "int":
		case "i4":
			return Integer.valueOf(text.trim());
		case "boolean":
			return text.trim().equals("1");
		case "double":
			return Double.valueOf(text.trim());
		case "dateTime.iso8601":
			return LocalDateTime.parse(text.trim(), RPC_TIME);
		case "struct":
			Map<String, Object> m = new LinkedHashMap<>();
			for (Element member : children(e))
				m.put(child(member, "name").getTextContent(), parse(child(member, "value")));
			return m;
		case "array":
			List<Object> l = new ArrayList<>();
			Element data = child(e, "data");
			for (Element v : data == null ? List.<Element>of() : children(data))
				l.add(parse(v));
			return l;
		default:
			return text;
		}
	}

	private static String value(Object o) {
		StringBuilder sb = new StringBuilder("<value>");
		if (o instanceof Integer) {
			sb.append("<int>" + o + "</int>");
		} else if (o instanceof Instant) {
			sb.append("<dateTime.iso8601>" + RPC_TIME.format((Instant) o) + "</dateTime.iso8601>");
		} else if (o instanceof Map) {
			sb.append("<struct>");
			for (Map.Entry<?, ?> m : ((Map<?, ?>) o).entrySet())
				sb.append("<member><name>" + esc("" + m.getKey()) + "</name>" + value(m.getValue()) + "</member>");
			sb.append("</struct>");
		} else if (o instanceof List) {
			sb.append("<array><data>");
			for (Object v : (List<?>) o)
				sb.append(value(v));
			sb.append("</data></array>");
		} else {
			sb.append("<string>" + esc("" + o) + "</string>");
		}
		return sb.append("</value>").toString();
	}

	private static List<Element> children(Element e) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				l.add((Element) n);
		return l;
	}

	private static Element child(Element e, String tag) {
		return children(e).stream().filter(c -> c.getTagName().equals(tag)).findFirst().orElse(null);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o == null ? List.of() : o instanceof List ? (List<Object>) o : List.of(o);
	}

	private static Set<String> ids(Object o) {
		return list(o).stream().map(id -> String.valueOf(id).trim()).collect(Collectors.toSet());
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v).trim();
	}

	private static String or(String value, String fallback) {
		return value.isEmpty() ? fallback : value;
	}

	private static Instant now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS);
	}
}
