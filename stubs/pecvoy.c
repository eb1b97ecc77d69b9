/*
 * STAND-IN for the native game engine (libpecvoy). The real engine, which holds the whole game
 * logic, is not part of this repository. This plain stand-in implements only the natives that
 * GameThread calls, so the Java side starts and every PALIB_CMD_* command reaches it: an opening
 * scene, a hero that walks, a map, an inventory, a start menu with rescue rows, credits and a
 * title screen. There is no game in it.
 *
 * Commands wait in a FIFO guarded by a mutex. CheckCommandQueue runs on the game thread, the
 * other natives on the render thread. A command is packed as bits 0-7 the PALIB_CMD_* number and
 * bits 8-63 arg1..arg7, one byte each.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

/* PALIB_CMD_* numbers, as in GameThread */
enum {
	LOADBG = 2, RESETBG = 3, LOADPLAYMOD = 4, BGSCROLLXY = 5, CREATESPRITE = 6, SETSPRITEXY = 7,
	STARTSPRITEANIM = 8, SETSPRITEFRAME = 9, SETSPRITEHFLIP = 10, SETSPRITEPRIO = 11,
	SETLAYOUT = 12, REPLACETILE = 13, LOADTILEDBG = 14, PLAYSOUND = 15, CLONESPRITE = 16,
	OUTPUTTEXT = 17, MESSAGEON = 18, MESSAGEOFF = 19, OUTPUTMESSAGE = 20, CLEARTEXT = 21,
	LOADHUDBG = 23, DEACTIVATEBG = 24, MENUON = 25, MENUOFF = 26, MENUTEXT = 27, SETMENUROW = 28,
	TURNONMENU = 29, TURNOFFMENU = 30, HIDEBG = 31, SHOWBG = 32, SETBRIGHTNESS = 34,
	BUTTONSON = 35, BUTTONSOFF = 36, DELETESPRITE = 37, OPENKEYBOARD = 38, RESETSPRITESYS = 39,
	DELETEBG = 40, STATSON = 41, STATSOFF = 42, LOADUNSCALEDBG = 43, SNDSETVOLUME = 44,
	FADERECT = 45, CROWCOMMENT = 46, CONFIRMDIALOG = 47, SHOWCREDITSONE = 48,
	SHOWCREDITSTWO = 49, BEADWAVE = 55, FOULBREATH = 56, CLEARKEYS = 60, MAKEREQUESTCODE = 70,
	MAKERESCUECODE = 71, ACCEPTRESCUECODE = 72, GET_NEW_TIMESTAMP = 73,
	RESCUE_TIMESTAMP_TEXT = 74, GET_CODE_INPUT = 75, DEACTIVATESPRITE = 80
};

/* pad bits, as KeyboardHandler sets them */
enum { PAD_ATTACK = 1 << 0, PAD_INV = 1 << 1, PAD_REVERT = 1 << 2, PAD_ROTATE = 1 << 3,
	PAD_FIRE = 1 << 4, PAD_DIAG = 1 << 5, PAD_UP = 1 << 6, PAD_DOWN = 1 << 7,
	PAD_RIGHT = 1 << 8, PAD_LEFT = 1 << 9 };

/* menu types, as in Hardware */
enum { ANDINVMENU = 1, ANDRESCUEMENU = 14 };

/* layers and sprites of the opening */
enum { BG_TOP = 0, BG_HUD = 1, BG_TILED = 2, BG_PLAIN = 3 };
enum { SPR_HERO = 0, SPR_NPC = 1, SPR_CLONE = 2 };
enum { RES_TITLE = 14, RES_HUD = 16, RES_PLAIN = 18, RES_TILES = 20 };
enum { MOD_OPENING = 19, MOD_TITLE = 10 };
enum { SND_ATTACK = 0, SND_MENU = 26 };

#define SHORTS_PER_STRUCT 4
#define NUM_SPRITES 128
#define CELLS_ACROSS 64
#define CELLS_DOWN 48
#define QUEUE_SIZE 1024
#define TEXT_MAX 127

typedef struct {
	uint64_t packed;
	int len;
	char text[TEXT_MAX];
} Command;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Command queue[QUEUE_SIZE];
static int qhead, qcount;

static char folder[256];
static int autosave, language, across = 9, down = 7;
static char timestamp[64];

static int hx, hy, dirx = 1, diry, facing_left, walking;
static int hp = 30, hpmax = 30, fullness = 100, level = 1, floornum = 1, ticks;
static int menu, menurow, menurows, message_on, title_on, invincible;
static int beadwave_on, foulbreath_on, fade_on, credits_two, credits_ticks;
static const int npcx = 1100, npcy = 820;

static const char *inventory_rows[] = { "\x02" "Sickle", "\x05" "Cookie", "\x0a" "Herb", "\x12" "Vial" };
static const char *start_rows[] = { "Label item", "Make request code", "Enter request code",
	"Make rescue code", "Enter rescue code", "New timestamp", "Credits", "Title", "Fade" };
#define NUM_INV (int)(sizeof inventory_rows / sizeof *inventory_rows)
#define NUM_START (int)(sizeof start_rows / sizeof *start_rows)
#define FIRST_MENU_ROW 2

static void push_text(int cmd, int a1, int a2, int a3, int a4, int a5, int a6, int a7, const char *text)
{
	if (qcount == QUEUE_SIZE)
		return;
	Command *c = &queue[(qhead + qcount++) % QUEUE_SIZE];
	c->len = 0;
	if (text) {
		c->len = (int)strlen(text);
		if (c->len > TEXT_MAX)
			c->len = TEXT_MAX;
		memcpy(c->text, text, c->len);
		a3 = c->len;
	}
	c->packed = (uint64_t)(cmd & 0xFF) | (uint64_t)(a1 & 0xFF) << 8 | (uint64_t)(a2 & 0xFF) << 16
		| (uint64_t)(a3 & 0xFF) << 24 | (uint64_t)(a4 & 0xFF) << 32 | (uint64_t)(a5 & 0xFF) << 40
		| (uint64_t)(a6 & 0xFF) << 48 | (uint64_t)(a7 & 0xFF) << 56;
}

static void push(int cmd, int a1, int a2, int a3, int a4, int a5)
{
	push_text(cmd, a1, a2, a3, a4, a5, 0, 0, NULL);
}

static void crow(const char *text)
{
	push_text(CROWCOMMENT, 0, 0, 0, 0, 0, 0, 0, text);
}

static void message(const char *l0, const char *l1, const char *l2)
{
	const char *lines[] = { l0, l1, l2 };
	push(MESSAGEON, 0, 0, 0, 0, 0);
	for (int i = 0; i < 3; i++)
		push_text(OUTPUTMESSAGE, 0, i, 0, 0, 0, 0, 0, lines[i]);
	push(CONFIRMDIALOG, 0, 0, 0, 0, 0);
	message_on = 1;
}

static int screen_w(void) { return (across - 1) * 32; }
static int screen_h(void) { return (down - 1) * 32; }
static int scroll_x(void) { return hx - screen_w() / 2 + 16; }
static int scroll_y(void) { return hy - screen_h() / 2 + 16; }

static void queue_opening(void)
{
	hx = 1024; hy = 768;
	menu = message_on = title_on = walking = 0;
	push(RESETBG, 0, 0, 0, 0, 0);
	push(RESETSPRITESYS, 0, 0, 0, 0, 0);
	push(LOADPLAYMOD, MOD_OPENING, 0, 0, 0, 0);
	push(SETLAYOUT, 0, 0, 0, 0, 0);
	/* two cells beside the hero's start get tile 2 */
	int cell = (hy / 32) * CELLS_ACROSS + hx / 32 + 2;
	push(REPLACETILE, 0, cell, cell >> 8, 2, 0);
	push(REPLACETILE, 0, cell + 1, (cell + 1) >> 8, 2, 0);
	push(LOADTILEDBG, BG_TILED, RES_TILES, 0, 0, 0);
	push(LOADHUDBG, BG_HUD, RES_HUD, 0, 0, 0);
	push(LOADBG, BG_PLAIN, RES_PLAIN, 0, 0, 0);
	int x = screen_w() / 2 - 16, y = screen_h() / 2 - 16;
	push_text(CREATESPRITE, SPR_HERO, 0, x, x >> 8, y, y >> 8, 0, NULL);
	push_text(CREATESPRITE, SPR_NPC, 8, 0, 0, 0, 0, 0, NULL);
	push(CLONESPRITE, SPR_CLONE, SPR_NPC, 0, 0, 0);
	push(SETSPRITEPRIO, SPR_HERO, 1, 0, 0, 0);
	push(SETSPRITEPRIO, SPR_NPC, 2, 0, 0, 0);
	push(STARTSPRITEANIM, SPR_NPC, 0, 3, 4, 0);
	push(STATSON, 0, 0, 0, 0, 0);
	push(BUTTONSON, 1, 0, 0, 0, 0);
	message("Welcome, traveller.", "This is the engine stand-in:", "walk, open menus, try keys.");
}

static void close_menu(void)
{
	push(MENUOFF, 0, 0, 0, 0, 0);
	push(TURNOFFMENU, menu, 0, 0, 0, 0);
	push(CLEARTEXT, 0, 0, 0, 0, 0);
	push(SETMENUROW, 0, 0, 0, 0, 0);
	push(STATSON, 0, 0, 0, 0, 0);
	menu = 0;
}

static void mark_row(void)
{
	push(SETMENUROW, 1, FIRST_MENU_ROW + menurow, menurow, menurows - 1, 12);
}

static void open_menu(int type, const char **rows, int n)
{
	menu = type;
	menurow = 0;
	menurows = n;
	push(MENUON, 0, 0, 0, 0, 0);
	push(CLEARTEXT, 0, 0, 0, 0, 0);
	for (int i = 0; i < n; i++)
		push_text(MENUTEXT, 2, FIRST_MENU_ROW + i, 0, type, 0, 0, 0, rows[i]);
	push(TURNONMENU, type, 0, 0, 0, 0);
	mark_row();
	push(CLEARKEYS, 0, 0, 0, 0, 0);
}

static void show_title(void)
{
	close_menu();
	title_on = 1;
	push(DELETESPRITE, SPR_CLONE, 0, 0, 0, 0);
	push(DEACTIVATESPRITE, SPR_NPC, 0, 0, 0, 0);
	push(DEACTIVATESPRITE, SPR_HERO, 0, 0, 0, 0);
	push(DEACTIVATEBG, BG_HUD, 0, 0, 0, 0);
	push(DELETEBG, BG_TILED, 0, 0, 0, 0);
	push(HIDEBG, BG_PLAIN, 0, 0, 0, 0);
	push(LOADUNSCALEDBG, BG_TOP, RES_TITLE, 0, 0, 0);
	push(SHOWBG, BG_TOP, 0, 0, 0, 0);
	push(STATSOFF, 0, 0, 0, 0, 0);
	push(BUTTONSOFF, 0, 0, 0, 0, 0);
	push(SNDSETVOLUME, 64, 0, 0, 0, 0);
	push(LOADPLAYMOD, MOD_TITLE, 0, 0, 0, 0);
}

static void choose_start_row(void)
{
	switch (menurow) {
	case 0:
		push(OPENKEYBOARD, 0, 0, 0, 0, 0);
		break;
	case 1:
		push_text(RESCUE_TIMESTAMP_TEXT, 0, 0, 0, 0, 0, 0, 0, timestamp);
		push(MAKEREQUESTCODE, 1, 1, floornum, 0, 0);
		break;
	case 2:
		push(GET_CODE_INPUT, 0, 0, 0, 0, 0);
		break;
	case 3:
		push(MAKERESCUECODE, 0, 0, 0, 0, 0);
		break;
	case 4:
		push_text(RESCUE_TIMESTAMP_TEXT, 0, 0, 0, 0, 0, 0, 0, timestamp);
		push(ACCEPTRESCUECODE, 1, 1, floornum, 0, 0);
		break;
	case 5:
		push(GET_NEW_TIMESTAMP, 0, 0, 0, 0, 0);
		break;
	case 6:
		close_menu();
		push(credits_two ? SHOWCREDITSTWO : SHOWCREDITSONE, 0, 0, 0, 0, 0);
		push_text(OUTPUTTEXT, 4, 10, 0, 0, 0, 0, 0, credits_two ? "Thank you" : "Credits");
		credits_two = !credits_two;
		credits_ticks = 240;
		break;
	case 7:
		show_title();
		break;
	case 8:
		close_menu();
		fade_on = !fade_on;
		push(FADERECT, 32, 24, 192, 144, fade_on ? 64 : 127);
		push(SETBRIGHTNESS, fade_on ? -10 : 0, 0, 0, 0, 0);
		break;
	}
}

static void attack(void)
{
	if (message_on) {
		push(MESSAGEOFF, 0, 0, 0, 0, 0);
		message_on = 0;
	} else if (menu == ANDRESCUEMENU) {
		choose_start_row();
	} else if (menu == ANDINVMENU) {
		crow(inventory_rows[menurow] + 1);
	} else {
		push(PLAYSOUND, SND_ATTACK, 0, 0, 0, 0);
		push(SETSPRITEFRAME, SPR_HERO, 4, 0, 0, 0);
		walking = 0;
		message("You swing at the air.", "", "");
	}
}

static void light_cell(int *lit, int cx, int cy, int *changed)
{
	int n = ((cy + CELLS_DOWN) % CELLS_DOWN) * CELLS_ACROSS + (cx + CELLS_ACROSS) % CELLS_ACROSS;
	if (!(lit[n / 32] & (1 << (n % 32)))) {
		lit[n / 32] |= 1 << (n % 32);
		*changed = 1;
	}
}

static void put_dot(jbyte *dots, int i, int x, int y, int type)
{
	dots[i * 4] = (jbyte)x;
	dots[i * 4 + 1] = (jbyte)y;
	dots[i * 4 + 2] = (jbyte)type;
	dots[i * 4 + 3] = 1;
}

static void put_sprite(jshort *spr, int i, int x, int y)
{
	spr[i * SHORTS_PER_STRUCT] = (jshort)x;
	spr[i * SHORTS_PER_STRUCT + 1] = (jshort)y;
	spr[i * SHORTS_PER_STRUCT + 2] = 0;
	spr[i * SHORTS_PER_STRUCT + 3] = 0;
}

/* one engine tick: pads in, positions, scroll, stats, map out */
static int tick(int newpress, int held, int dash, jshort *spr, int *lit, jbyte *dots)
{
	int changed = 0;
	/* the banner leaves the screen dark: fade in over the first ticks */
	if (++ticks <= 31)
		push(SETBRIGHTNESS, ticks - 31, 0, 0, 0, 0);
	if (title_on) {
		if (newpress)
			queue_opening();
	} else if (menu) {
		if (newpress & (PAD_UP | PAD_DOWN)) {
			menurow = (menurow + ((newpress & PAD_UP) ? menurows - 1 : 1)) % menurows;
			mark_row();
			push(PLAYSOUND, SND_MENU, 0, 0, 0, 0);
		}
		if (newpress & PAD_ATTACK)
			attack();
		else if (newpress & (PAD_INV | PAD_REVERT))
			close_menu();
	} else {
		if (newpress & PAD_ATTACK)
			attack();
		if (newpress & PAD_INV)
			open_menu(ANDINVMENU, inventory_rows, NUM_INV);
		if (newpress & PAD_REVERT)
			open_menu(ANDRESCUEMENU, start_rows, NUM_START);
		int dx = ((held & PAD_RIGHT) != 0) - ((held & PAD_LEFT) != 0);
		int dy = ((held & PAD_DOWN) != 0) - ((held & PAD_UP) != 0);
		if ((held & PAD_DIAG) && !(dx && dy))
			dx = dy = 0;
		if ((dx || dy) && !message_on) {
			int step = dash ? 2 : 1;
			hx = (hx + dx * step + CELLS_ACROSS * 32) % (CELLS_ACROSS * 32);
			hy = (hy + dy * step + CELLS_DOWN * 32) % (CELLS_DOWN * 32);
			dirx = dx;
			diry = dy;
			if (dx && (dx < 0) != facing_left) {
				facing_left = dx < 0;
				push(SETSPRITEHFLIP, SPR_HERO, facing_left, 0, 0, 0);
			}
			if (!walking)
				push(STARTSPRITEANIM, SPR_HERO, 0, 3, 8, 0);
			walking = 1;
		} else if (walking && !(held & (PAD_UP | PAD_DOWN | PAD_LEFT | PAD_RIGHT))) {
			push(SETSPRITEFRAME, SPR_HERO, 0, 0, 0, 0);
			walking = 0;
		}
		if (newpress & PAD_FIRE) {
			beadwave_on = !beadwave_on;
			push(BEADWAVE, beadwave_on, dirx, diry, 0, 0);
		}
		if (newpress & PAD_ROTATE) {
			int x = screen_w() / 2 - 16, y = screen_h() / 2 - 16;
			foulbreath_on = !foulbreath_on;
			push_text(FOULBREATH, foulbreath_on, x, x >> 8, y, y >> 8, dirx, diry, NULL);
		}
	}
	if (ticks % 600 == 0 && fullness > 0)
		fullness--;

	int sx = scroll_x(), sy = scroll_y();
	put_sprite(spr, SPR_HERO, screen_w() / 2 - 16, screen_h() / 2 - 16);
	put_sprite(spr, SPR_NPC, npcx - sx, npcy - sy);
	put_sprite(spr, SPR_CLONE, npcx + 48 - sx, npcy - sy);
	for (int bg = 0; bg < 4; bg++) {
		jshort *b = &spr[(NUM_SPRITES + bg) * SHORTS_PER_STRUCT];
		b[0] = b[1] = b[2] = b[3] = 0;
		if (bg == BG_TILED) {
			b[0] = (jshort)sx;
			b[1] = (jshort)sy;
		}
	}
	if (credits_ticks > 0) {
		jshort *b0 = &spr[NUM_SPRITES * SHORTS_PER_STRUCT];
		b0[1] = (jshort)((240 - --credits_ticks) / 4);
		b0[2] = 2;
	}
	jshort *stats = &spr[(NUM_SPRITES + 4) * SHORTS_PER_STRUCT];
	stats[0] = (jshort)hp;
	stats[1] = (jshort)hpmax;
	stats[2] = (jshort)(1 << 8 | fullness);
	stats[3] = (jshort)(level << 8 | floornum);

	if (!title_on)
		light_cell(lit, (hx + 16) / 32, (hy + 16) / 32, &changed);
	put_dot(dots, 0, npcx / 32, npcy / 32, 2);
	put_dot(dots, 1, 40, 30, 3);
	put_dot(dots, 2, 28, 20, 5);
	return changed;
}

JNIEXPORT jint JNICALL Java_com_rennevan_vtfpc_GameThread_Pecvoy_1main(JNIEnv *env, jobject self,
	jstring dir, jint t, jboolean skipintro, jboolean jumpintogame, jboolean save, jint lang)
{
	const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
	pthread_mutex_lock(&lock);
	snprintf(folder, sizeof folder, "%s", d ? d : "");
	autosave = save;
	language = lang & 0xFFFF;
	if ((lang >> 24) & 0xFF) {
		across = (lang >> 24) & 0xFF;
		down = (lang >> 16) & 0xFF;
	}
	printf("engine stand-in: folder %s, language %d, grid %dx%d\n", folder, language, across, down);
	fflush(stdout);
	queue_opening();
	pthread_mutex_unlock(&lock);
	if (d)
		(*env)->ReleaseStringUTFChars(env, dir, d);
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_rennevan_vtfpc_GameThread_CheckCommandQueue(JNIEnv *env, jobject self,
	jbyteArray buffer, jint size)
{
	jlong packed = 0;
	pthread_mutex_lock(&lock);
	if (qcount > 0) {
		Command *c = &queue[qhead];
		qhead = (qhead + 1) % QUEUE_SIZE;
		qcount--;
		packed = (jlong)c->packed;
		if (c->len > 0)
			(*env)->SetByteArrayRegion(env, buffer, 0, c->len < size ? c->len : size, (const jbyte *)c->text);
	}
	pthread_mutex_unlock(&lock);
	return packed;
}

JNIEXPORT jboolean JNICALL Java_com_rennevan_vtfpc_GameThread_CloseEngine(JNIEnv *env, jobject self)
{
	return (jboolean)autosave;
}

JNIEXPORT jbyte JNICALL Java_com_rennevan_vtfpc_GameThread_SignalVBL(JNIEnv *env, jclass cls,
	jint newpress, jint held, jint released, jboolean dash, jshortArray sprites, jintArray hudlight,
	jbyteArray huddots)
{
	jshort *spr = (*env)->GetShortArrayElements(env, sprites, NULL);
	jint *lit = (*env)->GetIntArrayElements(env, hudlight, NULL);
	jbyte *dots = (*env)->GetByteArrayElements(env, huddots, NULL);
	pthread_mutex_lock(&lock);
	int changed = tick(newpress, held, dash, spr, (int *)lit, dots);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, huddots, dots, 0);
	(*env)->ReleaseIntArrayElements(env, hudlight, lit, 0);
	(*env)->ReleaseShortArrayElements(env, sprites, spr, 0);
	return (jbyte)changed;
}

JNIEXPORT void JNICALL Java_com_rennevan_vtfpc_GameThread_MakeInvincible(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	if (!invincible)
		crow("Invincible!");
	invincible = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_rennevan_vtfpc_GameThread_XferLayout(JNIEnv *env, jclass cls, jbyteArray data)
{
}

JNIEXPORT void JNICALL Java_com_rennevan_vtfpc_GameThread_LoadProcLayout(JNIEnv *env, jclass cls, jbyteArray data)
{
}

JNIEXPORT void JNICALL Java_com_rennevan_vtfpc_GameThread_XferLabelString(JNIEnv *env, jclass cls, jstring label)
{
	char text[TEXT_MAX + 1];
	const char *s = label ? (*env)->GetStringUTFChars(env, label, NULL) : NULL;
	snprintf(text, sizeof text, "Labelled: %s", s ? s : "");
	if (s)
		(*env)->ReleaseStringUTFChars(env, label, s);
	pthread_mutex_lock(&lock);
	crow(text);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_rennevan_vtfpc_GameThread_SetDisplayModeOnTheFly(JNIEnv *env, jclass cls, jint mode)
{
	pthread_mutex_lock(&lock);
	across = (mode >> 24) & 0xFF;
	down = (mode >> 16) & 0xFF;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_rennevan_vtfpc_GameThread_ReleaseHUDdotsbuffer(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jboolean JNICALL Java_com_rennevan_vtfpc_GameThread_RescuesSupported(JNIEnv *env, jclass cls, jstring ts)
{
	const char *s = (*env)->GetStringUTFChars(env, ts, NULL);
	pthread_mutex_lock(&lock);
	snprintf(timestamp, sizeof timestamp, "%s", s ? s : "");
	pthread_mutex_unlock(&lock);
	if (s)
		(*env)->ReleaseStringUTFChars(env, ts, s);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_rennevan_vtfpc_GameThread_RescueSetInfo(JNIEnv *env, jclass cls, jint world, jint floor)
{
	char text[64];
	pthread_mutex_lock(&lock);
	snprintf(text, sizeof text, "Rescue world %d floor %d", world, floor);
	crow(text);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_rennevan_vtfpc_GameThread_RescueReValidate(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	crow("Revived!");
	pthread_mutex_unlock(&lock);
}
