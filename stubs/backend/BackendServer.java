// Working replacement of the SimpleBlast backend (the real server can't be had): accounts, credits,
// group synchronization, blasts and their history, kept in memory. It listens on 127.0.0.1 only.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendServer {

	/** Credits a new account starts with. */
	public static final int START_CREDITS = 10;

	public static class User {
		public int id, timestamp, balance;
		public String firstName, lastName, email, password, phone, timeZone, infoSource;
	}

	public static class Recipient {
		public int id, timestamp;
		public String name, phone;
		public boolean deleted;
		public byte[] photo;
	}

	public static class Group {
		public int id, userId, timestamp;
		public String title;
		public boolean deleted;
		public byte[] photo;
		public List<Recipient> recipients = new ArrayList<Recipient>();

		public List<Recipient> live() {
			List<Recipient> live = new ArrayList<Recipient>();
			for (Recipient r : recipients)
				if (!r.deleted)
					live.add(r);
			return live;
		}
	}

	public static class Blast {
		public int id, userId, groupId, frequency, typeRecurring;
		public String status = "draft", title, scheduleDate, scheduleTime, timeZone;
		public boolean scheduled, resend, autoRecharge;
		public boolean[] weekdays = new boolean[7];
		public List<Recipient> recipients = new ArrayList<Recipient>();
		public Date submitted;
	}

	public final List<User> users = new ArrayList<User>();
	public final List<Group> groups = new ArrayList<Group>();
	public final List<Blast> blasts = new ArrayList<Blast>();
	/** Emails a password reminder was sent to; the mail itself is not sent. */
	public final List<String> reminders = new ArrayList<String>();
	private int nextId = 1;
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		BackendServer backend = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend replacement listening on " + backend.getUrl());
	}

	public BackendServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized User addUser(String firstName, String lastName, String email, String password, String phone, String timeZone) {
		User user = new User();
		user.id = nextId++;
		user.firstName = firstName;
		user.lastName = lastName;
		user.email = email;
		user.password = password;
		user.phone = phone;
		user.timeZone = timeZone;
		user.timestamp = now();
		user.balance = START_CREDITS;
		users.add(user);
		return user;
	}

	/** A group of the user with the given names and phone numbers, alternating. */
	public synchronized Group addGroup(User user, String title, String... namesAndPhones) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("Group.Title", title);
		form.put("Group.Timestamp", String.valueOf(now()));
		for (int i = 0; i < namesAndPhones.length / 2; i++) {
			form.put("Group.Recipients[" + i + "].Name", namesAndPhones[2 * i]);
			form.put("Group.Recipients[" + i + "].Phone", namesAndPhones[2 * i + 1]);
		}
		addGroup(user, form, new HashMap<String, byte[]>());
		return groups.get(groups.size() - 1);
	}

	public synchronized User findUser(String email) {
		for (User user : users)
			if (user.email.equalsIgnoreCase(email))
				return user;
		return null;
	}

	public synchronized List<Group> groupsOf(User user) {
		List<Group> own = new ArrayList<Group>();
		for (Group group : groups)
			if (group.userId == user.id)
				own.add(group);
		return own;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String reply;
		try {
			reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Content-Type"), body);
		} catch (Exception e) {
			e.printStackTrace();
			reply = "false";
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized String answer(String path, String contentType, byte[] body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		if (contentType != null && contentType.startsWith("multipart/"))
			parseMultipart(contentType, body, form, files);
		else
			parseForm(new String(body, StandardCharsets.UTF_8), form);

		if (path.equals("/Account/Privacy"))
			return "{\"Privacy\":\"<h3>Terms of Service</h3><p>Blasts are sent only to recipients who agreed to receive them.</p><p>Your contacts are used only to send your blasts.</p>\"}";
		if (path.equals("/Account/Create"))
			return create(form);
		if (path.equals("/Account/RemindPassword")) {
			if (findUser(form.get("Email")) == null)
				return "0";
			reminders.add(form.get("Email"));
			return "1";
		}

		User user = findUser(String.valueOf(form.get("Email")));
		if (user != null && !user.password.equals(form.get("Password")))
			user = null;

		switch (path) {
			case "/Account/GetLogin":
				return user == null ? "false" : "{\"UserId\":" + user.id + ",\"Email\":" + jsonString(user.email) + ",\"PhoneNumber\":" + jsonString(user.phone)
						+ ",\"LastName\":" + jsonString(user.lastName) + ",\"FirstName\":" + jsonString(user.firstName) + ",\"Password\":" + jsonString(user.password)
						+ ",\"TimeZone\":" + jsonString(user.timeZone) + ",\"Timestamp\":" + user.timestamp + "}";
			case "/Account/GetBallance":
				return user == null ? "-1" : String.valueOf(user.balance);
			case "/Account/UpdatePhone":
				if (user == null)
					return "false";
				user.phone = form.get("PhoneNumber");
				user.timestamp = Integer.parseInt(form.get("Timestamp"));
				return "true";
			case "/Account/UpdateTimeZone":
				if (user == null || form.get("TimezoneCode") == null)
					return "false";
				user.timeZone = form.get("TimezoneCode");
				return "true";
			case "/Account/MakeTransaction":
			case "/Account/AddCredits":
				if (user == null || !String.valueOf(user.id).equals(form.get("UserId")) || empty(form.get("Token")))
					return "false";
				user.balance += Integer.parseInt(form.get("Blasts"));
				return "true";
			case "/Synchronization/AddNewGroup":
				return user == null ? "false" : addGroup(user, form, files);
			case "/Synchronization/UpdateGroup":
				return user == null ? "false" : updateGroup(user, form, files);
			case "/Synchronization/RemoveGroup": {
				String id = form.get("Group.GroupId");
				if (user == null)
					return "{\"GroupId\":" + id + ",\"Deleted\":false}";
				Group group = groupOf(user, id);
				if (group != null)
					delete(group, Integer.parseInt(form.get("Group.Timestamp")));
				return "{\"GroupId\":" + id + ",\"Deleted\":true}";
			}
			case "/Synchronization/RemoveGroupsByIds":
				if (user == null)
					return "false";
				for (int i = 0; form.containsKey("Groups[" + i + "].GroupId"); i++) {
					Group group = groupOf(user, form.get("Groups[" + i + "].GroupId"));
					if (group != null)
						delete(group, Integer.parseInt(form.get("Groups[" + i + "].Timestamp")));
				}
				return "[]";
			case "/Synchronization/GetGroupsToAdd": {
				if (user == null)
					return "false";
				List<String> known = new ArrayList<String>();
				for (int i = 0; form.containsKey("GroupIds[" + i + "]"); i++)
					known.add(form.get("GroupIds[" + i + "]"));
				List<String> missing = new ArrayList<String>();
				for (Group group : groupsOf(user))
					if (!group.deleted && !known.contains(String.valueOf(group.id)))
						missing.add(groupJson(group));
				return "[" + String.join(",", missing) + "]";
			}
			case "/Synchronization/GetGroupIdsForSync": {
				if (user == null)
					return "false";
				List<String> ids = new ArrayList<String>();
				for (int i = 0; form.containsKey("Groups[" + i + "].GroupId"); i++) {
					Group group = groupOf(user, form.get("Groups[" + i + "].GroupId"));
					if (group != null && (group.deleted || Integer.parseInt(form.get("Groups[" + i + "].Timestamp")) != group.timestamp))
						ids.add(String.valueOf(group.id));
				}
				return "[" + String.join(",", ids) + "]";
			}
			case "/Blasts/Send":
				return user == null ? blastJson(new Blast(), 0) : quote(user, form);
			case "/Blasts/ConfirmSending":
				return user == null ? "false" : confirm(user, form);
			case "/Blasts/History":
				return user == null ? "[]" : history(user, form);
			case "/Blasts/HistoryDetails": {
				Blast blast = user == null ? null : blastOf(user, form.get("BlastId"));
				if (blast == null)
					return "[]";
				List<String> items = new ArrayList<String>();
				for (Recipient r : blast.recipients)
					items.add("{\"RecipientId\":" + r.id + ",\"FullName\":" + jsonString(r.name) + ",\"PhoneNumber\":" + jsonString(r.phone)
							+ ",\"Status\":" + jsonString(blast.scheduled ? "Scheduled" : "Sent") + "}");
				return "[" + String.join(",", items) + "]";
			}
			case "/Blasts/RemoveFromHistory": {
				if (user == null)
					return "false";
				Blast blast = blastOf(user, form.get("BlastId"));
				if (blast != null)
					blast.status = "removed";
				return "true";
			}
		}
		return "false";
	}

	private String create(Map<String, String> form) {
		if (findUser(form.get("Email")) != null)
			return "-1";
		User user = addUser(form.get("FirstName"), form.get("LastName"), form.get("Email"), form.get("Password"), form.get("PhoneNumber"), form.get("TimezoneCode"));
		user.infoSource = form.get("InfoSourceIndex");
		return String.valueOf(user.id);
	}

	private String addGroup(User user, Map<String, String> form, Map<String, byte[]> files) {
		int timestamp = Integer.parseInt(form.get("Group.Timestamp"));
		for (Group group : groupsOf(user))
			if (!group.deleted && group.title.equals(form.get("Group.Title")) && group.timestamp == timestamp)
				return groupJson(group);
		Group group = new Group();
		group.id = nextId++;
		group.userId = user.id;
		group.title = form.get("Group.Title");
		group.timestamp = timestamp;
		group.photo = files.get("Group.Photo");
		groups.add(group);
		for (int i = 0; form.containsKey("Group.Recipients[" + i + "].Phone"); i++) {
			if ("true".equals(form.get("Group.Recipients[" + i + "].Deleted")))
				continue;
			Recipient recipient = newRecipient(group, form, i);
			recipient.photo = files.get("Group.Recipients[" + i + "].Photo");
		}
		return groupJson(group);
	}

	/**
	 * The client's copy wins when its timestamp is newer; the posted recipients are then the whole
	 * membership, matched by id or else by phone number so that ids stay stable across edits.
	 */
	private String updateGroup(User user, Map<String, String> form, Map<String, byte[]> files) {
		Group group = groupOf(user, form.get("Group.GroupId"));
		if (group == null)
			return "false";
		int timestamp = Integer.parseInt(form.get("Group.Timestamp"));
		if (!group.deleted && timestamp > group.timestamp) {
			if ("true".equals(form.get("Group.Deleted"))) {
				delete(group, timestamp);
				return groupJson(group);
			}
			group.title = form.get("Group.Title");
			group.timestamp = timestamp;
			if (form.get("Group.PhotoSync") == null && files.containsKey("Group.Photo"))
				group.photo = files.get("Group.Photo");
			List<Recipient> matched = new ArrayList<Recipient>();
			for (int i = 0; form.containsKey("Group.Recipients[" + i + "].Phone"); i++) {
				String phone = form.get("Group.Recipients[" + i + "].Phone");
				if ("true".equals(form.get("Group.Recipients[" + i + "].Deleted")) || phone.equals("XXXXXXXXXX"))
					continue;
				Recipient recipient = null;
				for (Recipient r : group.recipients)
					if (!matched.contains(r) && String.valueOf(r.id).equals(form.get("Group.Recipients[" + i + "].RecipientId")))
						recipient = r;
				for (Recipient r : group.recipients)
					if (recipient == null && !matched.contains(r) && digits(r.phone).equals(digits(phone)))
						recipient = r;
				if (recipient == null) {
					recipient = newRecipient(group, form, i);
				} else {
					recipient.name = form.get("Group.Recipients[" + i + "].Name");
					recipient.phone = phone;
					recipient.deleted = false;
				}
				if (files.containsKey("Group.Recipients[" + i + "].Photo"))
					recipient.photo = files.get("Group.Recipients[" + i + "].Photo");
				matched.add(recipient);
			}
			for (Recipient r : group.recipients)
				if (!matched.contains(r))
					r.deleted = true;
		}
		return groupJson(group);
	}

	private Recipient newRecipient(Group group, Map<String, String> form, int i) {
		Recipient recipient = new Recipient();
		recipient.id = nextId++;
		recipient.name = form.get("Group.Recipients[" + i + "].Name");
		recipient.phone = form.get("Group.Recipients[" + i + "].Phone");
		recipient.timestamp = group.timestamp;
		group.recipients.add(recipient);
		return recipient;
	}

	private void delete(Group group, int timestamp) {
		group.deleted = true;
		group.timestamp = Math.max(group.timestamp, timestamp);
		for (Recipient r : group.recipients)
			r.deleted = true;
	}

	/**
	 * Prices a blast for a group (0: all groups), chosen recipients or an earlier blast, and keeps
	 * it as a draft until it is confirmed.
	 */
	private String quote(User user, Map<String, String> form) {
		Blast blast = new Blast();
		blast.id = nextId++;
		blast.userId = user.id;
		blast.timeZone = user.timeZone;
		Blast earlier = blastOf(user, form.get("BlastId"));
		List<Recipient> chosen = new ArrayList<Recipient>();
		if (earlier != null) {
			chosen.addAll(earlier.recipients);
			blast.title = earlier.title;
			blast.groupId = earlier.groupId;
			blast.resend = true;
		} else if (form.containsKey("ContactIds[0]")) {
			for (int i = 0; form.containsKey("ContactIds[" + i + "]"); i++)
				for (Group group : groupsOf(user))
					for (Recipient r : group.live())
						if (String.valueOf(r.id).equals(form.get("ContactIds[" + i + "]")))
							chosen.add(r);
			blast.groupId = -1;
			blast.title = "Selected recipients";
		} else {
			blast.groupId = Integer.parseInt(form.get("GroupId"));
			blast.title = "All groups";
			for (Group group : groupsOf(user)) {
				if (group.deleted || (blast.groupId != 0 && group.id != blast.groupId))
					continue;
				chosen.addAll(group.live());
				if (blast.groupId != 0)
					blast.title = group.title;
			}
		}
		List<String> phones = new ArrayList<String>();
		for (Recipient r : chosen)
			if (!phones.contains(digits(r.phone))) {
				phones.add(digits(r.phone));
				blast.recipients.add(r);
			}
		blasts.add(blast);
		return blastJson(blast, user.balance);
	}

	private String confirm(User user, Map<String, String> form) {
		Blast blast = blastOf(user, form.get("BlastId"));
		if (blast == null || !blast.status.equals("draft"))
			return blast == null ? "false" : "true";
		int cost = blast.recipients.size();
		if (cost == 0 || user.balance < cost)
			return "false";
		blast.title = form.get("BlastTitle");
		blast.scheduled = Boolean.parseBoolean(form.get("IsBlastScheduled"));
		blast.scheduleDate = form.get("ScheduleDate");
		blast.scheduleTime = form.get("ScheduleTime");
		blast.frequency = Integer.parseInt(form.get("ScheduleFrequency"));
		blast.typeRecurring = Integer.parseInt(form.get("ScheduleTypeRecurring"));
		blast.autoRecharge = Boolean.parseBoolean(form.get("ScheduleAutoCreditCardRecharge"));
		String[] days = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
		for (int i = 0; i < 7; i++)
			blast.weekdays[i] = Boolean.parseBoolean(form.get("Schedule" + days[i]));
		user.balance -= cost;
		blast.status = blast.scheduled ? "scheduled" : "sent";
		blast.submitted = new Date();
		return "true";
	}

	private String history(User user, Map<String, String> form) {
		List<Blast> shown = new ArrayList<Blast>();
		for (int i = blasts.size() - 1; i >= 0; i--) {
			Blast blast = blasts.get(i);
			if (blast.userId == user.id && (blast.status.equals("sent") || blast.status.equals("scheduled")))
				shown.add(blast);
		}
		int skip = Math.min(parse(form.get("Skip")), shown.size());
		int take = parse(form.get("Take"));
		shown = shown.subList(skip, take <= 0 ? shown.size() : Math.min(shown.size(), skip + take));
		List<String> items = new ArrayList<String>();
		for (Blast blast : shown) {
			String details = blast.recipients.size() + " recipients, " + (blast.scheduled ? "scheduled for " + blast.scheduleDate + " " + blast.scheduleTime : "sent");
			items.add("{\"Id\":" + blast.id + ",\"GroupId\":" + Math.max(blast.groupId, 0) + ",\"BlastId\":" + blast.id + ",\"Title\":" + jsonString(blast.title)
					+ ",\"BlastDetails\":" + jsonString(details) + ",\"SubmitDate\":" + jsonString(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(blast.submitted))
					+ ",\"SubmitDateString\":" + jsonString(new SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.US).format(blast.submitted)) + "}");
		}
		return "[" + String.join(",", items) + "]";
	}

	private String blastJson(Blast blast, int balance) {
		List<String> ids = new ArrayList<String>();
		for (Recipient r : blast.recipients)
			ids.add(jsonString(String.valueOf(r.id)));
		String tz = blast.timeZone == null ? "0" : blast.timeZone;
		return "{\"BlastCount\":" + (blast.id == 0 ? 1 : blast.recipients.size()) + ",\"CurrentBallance\":" + balance + ",\"BlastTitle\":" + jsonString(String.valueOf(blast.title))
				+ ",\"TimezoneCodeAbbr\":" + jsonString(tz) + ",\"Resend\":" + blast.resend + ",\"ScheduleTimeZone\":" + tz + ",\"ScheduleFrequency\":0"
				+ ",\"ScheduleTypeRecurring\":0,\"ScheduleAutoCreditCardRecharge\":false,\"IsBlastScheduled\":false,\"BlastId\":" + blast.id
				+ ",\"GroupId\":" + (blast.groupId < 0 ? "null" : String.valueOf(blast.groupId)) + ",\"Recipients\":[" + String.join(",", ids) + "]}";
	}

	private String groupJson(Group group) {
		StringBuilder json = new StringBuilder("{\"GroupId\":" + group.id + ",\"Title\":" + jsonString(group.title) + ",\"Timestamp\":" + group.timestamp + ",\"Deleted\":" + group.deleted);
		if (group.photo != null) {
			json.append(",\"Photo\":[");
			for (int i = 0; i < group.photo.length; i++)
				json.append(i == 0 ? "" : ",").append(group.photo[i]);
			json.append("]");
		}
		List<String> recipients = new ArrayList<String>();
		for (Recipient r : group.live())
			recipients.add("{\"RecipientId\":" + r.id + ",\"Name\":" + jsonString(r.name) + ",\"Phone\":" + jsonString(r.phone) + ",\"Timestamp\":" + r.timestamp
					+ ",\"Deleted\":false,\"PhotoBase64\":" + (r.photo == null ? "null" : jsonString(Base64.getEncoder().encodeToString(r.photo))) + "}");
		return json.append(",\"Recipients\":[").append(String.join(",", recipients)).append("]}").toString();
	}

	private Group groupOf(User user, String id) {
		for (Group group : groupsOf(user))
			if (String.valueOf(group.id).equals(id))
				return group;
		return null;
	}

	private Blast blastOf(User user, String id) {
		for (Blast blast : blasts)
			if (blast.userId == user.id && String.valueOf(blast.id).equals(id))
				return blast;
		return null;
	}

	private static void parseForm(String body, Map<String, String> form) throws IOException {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(final String contentType, final byte[] body, Map<String, String> form, Map<String, byte[]> files) throws Exception {
		List<FileItem> items = new FileUpload(new DiskFileItemFactory()).parseRequest(new RequestContext() {
			public String getCharacterEncoding() { return "UTF-8"; }
			public String getContentType() { return contentType; }
			public int getContentLength() { return body.length; }
			public InputStream getInputStream() { return new ByteArrayInputStream(body); }
		});
		for (FileItem item : items) {
			if (item.isFormField())
				form.put(item.getFieldName(), item.getString("UTF-8"));
			else
				files.put(item.getFieldName(), item.get());
		}
	}

	/** Digits of a phone number, without the leading country code 1 of an 11-digit number. */
	private static String digits(String phone) {
		String digits = phone.replaceAll("[^0-9]", "");
		return digits.length() > 10 && digits.startsWith("1") ? digits.substring(1) : digits;
	}

	private static String jsonString(String value) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : String.valueOf(value).toCharArray()) {
			if (c == '"' || c == '\\')
				json.append('\\');
			json.append(c < 0x20 ? ' ' : c);
		}
		return json.append('"').toString();
	}

	private static int parse(String value) {
		return empty(value) ? 0 : Integer.parseInt(value);
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
