/*
 * Drives the chat screens against the shared test server. Helpers seed rooms and messages straight
 * into the server's lists, build pushed-message JSON and read rendered rows back as text. Each
 * test logs in through MondeActivity or TestSupport, opens the room list, a room or the push
 * popup, and checks rows, icons and what reaches the server. The server lists are static and reset
 * never empties them, so ids come from current sizes or maxima. Failures point the server address
 * at a bad path through TestSupport.failing and require the progress dialog to close.
 */
package az.myapps.monde.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import az.myapps.monde.MainActivity;
import az.myapps.monde.MondeActivity;
import az.myapps.monde.R;
import az.myapps.monde.TestSupport;
import az.myapps.monde.login.LoginActivity;
import az.myapps.monde.utils.ChatDialogActivity;
import az.myapps.monde.utils.Globals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() throws Exception {
		// Restarts the Application, dropping the logged-in user and loaded chat rooms; rooms and
		// messages already on the server stay.
		TestSupport.reset();
	}

	static int room(int owner) {
		// The id is the server's room count plus 1000: with 3 rooms the next id is 1003.
		return room(owner, TestSupport.server.rooms.size() + 1000);
	}

	static int room(int owner, int id) {
		// Nothing checks for an existing id, so reusing one adds a second room with it.
		Map<String, Object> r = new HashMap<>();
		r.put("id", id);
		r.put("muser_id", owner);
		r.put("opened", 0);
		TestSupport.server.rooms.add(r);
		return id;
	}

	static void msg(int room, int from, String text, int minute) {
		Map<String, Object> m = new HashMap<>();
		// The id is the largest existing message id plus 1, or 1 on an empty list.
		m.put("id", TestSupport.server.messages.stream().mapToInt(o -> (Integer) o.get("id")).max().orElse(0) + 1);
		m.put("from", from);
		m.put("to", null);
		m.put("room_id", room);
		m.put("message", text);
		// The minute fills the send time: minute 6 gives 10:06:00. Minutes above 59 would give an
		// impossible time.
		m.put("send_date", String.format("2024-05-01 10:%02d:00", minute));
		m.put("read", 0);
		m.put("private", 0);
		TestSupport.server.messages.add(m);
	}

	static String push(int room) {
		// Shaped like a push from user 1, of type 3, for the given room. newMessage reads it from
		// ChatActivity.json.
		return "{\"message\":\"pushed\",\"room_id\":" + room + ",\"from\":1,\"send_date\":\"2024-05-01 11:00:00\","
				+ "\"from_name\":\"Operator Monde\",\"login\":\"operator\",\"private\":0,\"user_type\":3}";
	}

	static Map<String, Object> last() {
		// Throws on an empty list.
		return TestSupport.server.messages.get(TestSupport.server.messages.size() - 1);
	}

	static String row(ChatActivity a, int i) {
		// Renders row i with no convertView, so it reads what the adapter shows without scrolling
		// the list.
		return TestSupport.texts(a.list.getAdapter().getView(i, null, a.list));
	}

	static int find(int room) {
		// Gives -1 when the room is absent. Globals.chatRoomList must already be loaded.
		for (int i = 0; i < Globals.chatRoomList.size(); i++)
			if (Globals.chatRoomList.get(i).id == room) return i;
		return -1;
	}

	static ChatActivity open(Intent intent, int rows) throws Exception {
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// Waits for exactly that many rows. After 10 s it returns anyway, and the test's later
		// assertions fail instead.
		TestSupport.waitFor(() -> a.list.getAdapter() != null && a.list.getAdapter().getCount() == rows);
		return a;
	}

	static void send(ChatActivity a, String text) throws Exception {
		a.edit.setText(text);
		a.onSendMessage(null);
		// The tests see the box emptied after a successful send, so that is the signal waited for.
		TestSupport.waitFor(() -> a.edit.getText().length() == 0);
	}

	@Test
	public void userChatLogsInPagesSendsAndHidesBar() throws Exception {
		int uid = TestSupport.user("chatu1", 1);
		int room = room(uid);
		// i % 5 == 0 makes user 1 the sender of m5, m10, m15, m20 and m25, and the user sends the
		// rest. Minute i makes m1 the oldest.
		for (int i = 1; i <= 25; i++) msg(room, i % 5 == 0 ? 1 : uid, "m" + i, i);
		MondeActivity monde = Robolectric.buildActivity(MondeActivity.class).setup().get();
		Globals.savePrefString(monde, "login", "chatu1");
		Globals.savePrefString(monde, "pass", "secret1");
		// onChat logs in with the saved prefs, then starts the chat screen. The wait is on the
		// login reply setting muser_id.
		monde.onChat(null);
		TestSupport.waitFor(() -> Globals.muser_id == uid);
		Intent next = shadowOf(monde).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		// 21 rows: the 20 newest messages, m6 to m25, at rows 1 to 20, plus row 0, which loads
		// older messages when clicked.
		ChatActivity chat = open(next, 21);
		assertEquals(View.GONE, chat.findViewById(R.id.top_button).getVisibility());
		assertTrue(row(chat, 1).contains("m6\n01-05-2024 10:06"));
		// m25 came from user 1, so its row starts with the Operator label. The user's own m24 has
		// no user_name view.
		assertTrue(row(chat, 20).startsWith("Operator\nm25"));
		assertTrue(row(chat, 19).startsWith("m24"));
		assertNull(chat.list.getAdapter().getView(19, null, chat.list).findViewById(R.id.user_name));

		// The click fetches the five older messages, giving 26 rows with m1 at row 1.
		chat.list.getAdapter().getView(0, null, chat.list).performClick();
		TestSupport.waitFor(() -> chat.list.getAdapter().getCount() == 26);
		assertTrue(row(chat, 1).startsWith("m1\n"));
		assertTrue(row(chat, 25).contains("m25"));

		int count = TestSupport.server.messages.size();
		// With an empty box nothing is sent, so the server count is unchanged.
		chat.onSendMessage(null);
		TestSupport.settle();
		assertEquals(count, TestSupport.server.messages.size());
		send(chat, "hello");
		assertEquals("hello", last().get("message"));
		assertEquals(uid, last().get("from"));
		assertEquals(room, last().get("room_id"));
		assertTrue(row(chat, 26).startsWith("hello"));

		View content = chat.findViewById(android.R.id.content);
		View menu = chat.findViewById(R.id.menu);
		int w = content.getWidth(), h = content.getHeight();
		// Shrinking the content by 300 px, as a soft keyboard does, and dispatching a global
		// layout hides the bottom menu. Restoring the height shows it again.
		content.layout(0, 0, w, h - 300);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.GONE, menu.getVisibility());
		content.layout(0, 0, w, h);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	@Test
	public void operatorOpensRoomAndSendsPrivate() throws Exception {
		int uid = TestSupport.user("chatu2", 2);
		int room = room(uid);
		msg(room, uid, "need a truck", 1);
		msg(room, uid, "urgent", 2);
		TestSupport.user("opr2", 3);
		MondeActivity monde = Robolectric.buildActivity(MondeActivity.class).setup().get();
		TestSupport.login(monde, "opr2");
		monde.onChat(null);
		Intent next = shadowOf(monde).getNextStartedActivity();
		assertEquals(ChatRoomsActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<ChatRoomsActivity> rc = Robolectric.buildActivity(ChatRoomsActivity.class, next).setup();
		ChatRoomsActivity rooms = rc.get();
		TestSupport.waitFor(() -> rooms.list.getAdapter() != null);
		int pos = find(room);
		View r = rooms.list.getAdapter().getView(pos, null, rooms.list);
		// The row holds the owner name with login, the last message, its time and the unread count
		// 2.
		assertEquals("Name chatu2 (chatu2)\nurgent\n01-05-2024 10:02\n2\n", TestSupport.texts(r));
		ImageView img = r.findViewById(R.id.img);
		// Owner type 2 gives the carrier icon. Type 1 gives the goods-owner icon and type 3 the
		// operator icon, as the rooms-list test checks.
		assertEquals(R.drawable.chat_icon_carier, shadowOf(img.getDrawable()).getCreatedFromResId());

		rooms.list.performItemClick(r, pos, 0);
		Intent chatIntent = shadowOf(rooms).getNextStartedActivity();
		assertEquals(room, chatIntent.getIntExtra("room_id", -1));
		// 3 rows: row 0 plus the two seeded messages. For the operator each message names its
		// sender with surname and login.
		ChatActivity chat = open(chatIntent, 3);
		assertTrue(row(chat, 2).startsWith("Name chatu2 Surname (chatu2)\nurgent"));
		assertEquals("Name chatu2 (chatu2)", ((TextView) chat.findViewById(R.id.header_text)).getText().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.top_button).getVisibility());
		// onSetPrivate toggles. The first call makes the next message private (1), and the second
		// makes it public again (0).
		chat.onSetPrivate(null);
		send(chat, "secret note");
		assertEquals(1, last().get("private"));
		assertEquals(room, last().get("room_id"));
		chat.onSetPrivate(null);
		send(chat, "public note");
		assertEquals(0, last().get("private"));

		// A fresh screen shows 5 rows, and the operator still sees the private note.
		ChatActivity opAgain = open(chatIntent, 5);
		assertTrue((row(opAgain, 3) + row(opAgain, 4)).contains("secret note"));
		ChatRoomList before = Globals.chatRoomList;
		// Pause and resume reload the rooms into a new Globals.chatRoomList object, which the wait
		// detects by identity.
		rc.pause().resume();
		TestSupport.waitFor(() -> Globals.chatRoomList != before);
		r = rooms.list.getAdapter().getView(find(room), null, rooms.list);
		assertTrue(TestSupport.texts(r).startsWith("Name chatu2 (chatu2)\npublic note\n"));
		assertEquals(View.GONE, r.findViewById(R.id.unread).getVisibility());
		// After reset the owner logs in and sees 4 rows: row 0 plus the three public messages,
		// without the private note.
		TestSupport.reset();
		TestSupport.login(monde, "chatu2");
		ChatActivity user = open(new Intent(monde, ChatActivity.class), 4);
		assertTrue(row(user, 3).contains("public note"));
		assertFalse(TestSupport.texts(user.list).contains("secret"));
	}

	@Test
	public void pushedMessageShowsInOpenRoomAndDialog() throws Exception {
		int uid = TestSupport.user("chatu3", 1);
		int room = room(uid);
		msg(room, uid, "hi", 1);
		MondeActivity monde = Robolectric.buildActivity(MondeActivity.class).setup().get();
		TestSupport.login(monde, "chatu3");
		ChatActivity chat = open(new Intent(monde, ChatActivity.class), 2);
		String json = push(room);
		// newMessage takes its input from this static field, so it is set first.
		ChatActivity.json = json;
		ChatActivity.newMessage();
		TestSupport.settle();
		assertEquals(3, chat.list.getAdapter().getCount());
		assertTrue(row(chat, 2).startsWith("Operator\npushed"));
		// A push for another room, id plus 500, leaves the 3 rows unchanged.
		ChatActivity.json = push(room + 500);
		ChatActivity.newMessage();
		TestSupport.settle();
		assertEquals(3, chat.list.getAdapter().getCount());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("chat_json", json)).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatDialogActivity.class.getName(), next.getComponent().getClassName());
		ChatDialogActivity dialog = Robolectric.buildActivity(ChatDialogActivity.class, next).setup().get();
		// For a user of type 1 the popup shows only the message and the Show label.
		assertEquals("pushed\n" + monde.getString(R.string.show_label) + "\n", TestSupport.texts(dialog.getWindow().getDecorView()));
		dialog.onShow(null);
		Intent show = shadowOf(dialog).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), show.getComponent().getClassName());
		assertFalse(show.hasExtra("room_id"));

		// type_id 3 in prefs makes the popup name the sender with login and pass the pushed
		// room_id on Show.
		Globals.savePrefInt(monde, "type_id", 3);
		dialog = Robolectric.buildActivity(ChatDialogActivity.class, next).setup().get();
		assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).startsWith("Operator Monde(operator)\npushed"));
		dialog.onShow(null);
		assertEquals(room, shadowOf(dialog).getNextStartedActivity().getIntExtra("room_id", -1));
	}

	@Test
	public void roomsListSkipsOperatorRoomsAndShowsErrors() throws Exception {
		// This room has no messages, so its row shows only the owner line.
		int quiet = room(TestSupport.user("chatu4", 1));
		int op = TestSupport.user("opr4", 3);
		int opRoom = room(op);
		// Same operator owner as opRoom, but a fixed id.
		room(op, 77);
		MondeActivity monde = Robolectric.buildActivity(MondeActivity.class).setup().get();
		TestSupport.login(monde, "chatu4");
		// reset drops the login made just before, so the room list call fails with a Network error
		// toast and the progress closes.
		TestSupport.reset();
		ChatRoomsActivity first = Robolectric.buildActivity(ChatRoomsActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Network error", ShadowToast.getTextOfLatestToast());
		assertFalse(Globals.progress.isShowing());
		Globals.savePrefString(first, "login", "opr4");
		Globals.savePrefString(first, "pass", "secret1");
		// Logs in from these prefs, and for the type 3 user starts the room list.
		first.onChat(null);
		TestSupport.waitFor(() -> Globals.muser_id == op);
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(ChatRoomsActivity.class.getName(), next.getComponent().getClassName());
		ChatRoomsActivity rooms = Robolectric.buildActivity(ChatRoomsActivity.class, next).setup().get();
		TestSupport.waitFor(() -> rooms.list.getAdapter() != null);
		// The room made by room(op) is not listed, while room 77, with the same owner, is listed
		// with the operator icon.
		assertEquals(-1, find(opRoom));
		View r = rooms.list.getAdapter().getView(find(quiet), null, rooms.list);
		assertEquals("Name chatu4 (chatu4)\n", TestSupport.texts(r));
		assertEquals(R.drawable.chat_icon_goods_owner, shadowOf(((ImageView) r.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
		r = rooms.list.getAdapter().getView(find(77), null, rooms.list);
		assertEquals(R.drawable.chat_icon_oper, shadowOf(((ImageView) r.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());

		ShadowToast.reset();
		// An unknown room id gives the same Network error, closes the progress and leaves the list
		// with no adapter.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("room_id", 99999)).setup().get();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Network error", ShadowToast.getTextOfLatestToast());
		assertFalse(Globals.progress.isShowing());
		assertNull(chat.list.getAdapter());
	}

	@Test
	public void chatWithoutLoginPausedPushAndLastPage() throws Exception {
		MondeActivity monde = Robolectric.buildActivity(MondeActivity.class).setup().get();
		// With no user logged in, onChat goes to the login screen.
		monde.onChat(null);
		assertEquals(LoginActivity.class.getName(), shadowOf(monde).getNextStartedActivity().getComponent().getClassName());
		TestSupport.user("chatu5", 1);
		TestSupport.login(monde, "chatu5");
		// chatu5 owns no room and no messages, so the list opens empty.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class).setup();
		TestSupport.waitFor(() -> c.get().list.getAdapter() != null);
		// With nothing older to load, no progress is shown.
		c.get().onPrev(null);
		assertFalse(Globals.progress.isShowing());
		// A push arriving while the screen is paused is not added, so after resume the list is
		// still empty.
		c.pause();
		ChatActivity.json = push(Globals.chat_room);
		ChatActivity.newMessage();
		c.resume();
		TestSupport.settle();
		assertEquals(0, c.get().list.getAdapter().getCount());
	}

	@Test
	public void failedCallsCloseProgressAndKeepTheMessage() throws Exception {
		int uid = TestSupport.user("chatu6", 1);
		room(uid);
		MondeActivity monde = Robolectric.buildActivity(MondeActivity.class).setup().get();
		TestSupport.login(monde, "chatu6");
		ChatActivity chat = open(new Intent(monde, ChatActivity.class), 0);
		// Dropping the user's sessions makes the server refuse the next send while its address
		// still answers.
		TestSupport.server.sessions.values().removeIf(id -> id == uid);
		chat.edit.setText("lost");
		// The empty path keeps the working address. The refused send must close the progress, keep
		// "lost" in the box and add no row.
		TestSupport.failing("", () -> chat.onSendMessage(null));
		assertEquals("lost", chat.edit.getText().toString());
		assertEquals(0, chat.list.getAdapter().getCount());
		// With "down/" every call fails. Each step, a send or opening either chat screen, must
		// close the progress.
		TestSupport.failing("down/", () -> chat.onSendMessage(null), () -> Robolectric.buildActivity(ChatActivity.class).setup(),
				() -> Robolectric.buildActivity(ChatRoomsActivity.class).setup());
	}
}
