/*
 * Drives the mod's settings screens on the shared TestHost's client as a player would, then checks
 * what the server stored: block attachments, common config values and the saved config file.
 * localPlayer picks or joins the local player and records its place and permission level for
 * cleanUp. set() records config values to put back, and cleanUp also invalidates created trains
 * and ticks once. Screen helpers click, scroll and type at window coordinates, and
 * openAnnouncements enters from Create's station screen. The last tests send the configure packets
 * directly to check what the server refuses.
 */
package com.welrozo.trainstationannouncements.client.gui;

import static com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.observer.TrackObserver;
import com.simibubi.create.content.trains.observer.TrackObserverBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.station.StationBlockEntity;
import com.simibubi.create.content.trains.station.StationScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.Label;
import com.simibubi.create.foundation.gui.widget.ScrollInput;
import com.sun.net.httpserver.HttpServer;
import com.welrozo.trainstationannouncements.TestHost;
import com.welrozo.trainstationannouncements.TestRailway;
import com.welrozo.trainstationannouncements.api.AnnouncementsAPI;
import com.welrozo.trainstationannouncements.api.ExampleApiMod;
import com.welrozo.trainstationannouncements.config.GlobalEventSettings;
import com.welrozo.trainstationannouncements.config.TSAConfig;
import com.welrozo.trainstationannouncements.network.ConfigureGlobalAnnouncementsPacket;
import com.welrozo.trainstationannouncements.network.ConfigureGlobalTimingPacket;
import com.welrozo.trainstationannouncements.network.ConfigureObserverAnnouncementsPacket;
import com.welrozo.trainstationannouncements.network.ConfigureSignalAnnouncementsPacket;
import com.welrozo.trainstationannouncements.network.ConfigureStationAnnouncementsPacket;
import com.welrozo.trainstationannouncements.observer.ObserverAnnouncementConfig;
import com.welrozo.trainstationannouncements.observer.ObserverAnnouncementsAttachments;
import com.welrozo.trainstationannouncements.signal.SignalAnnouncementConfig;
import com.welrozo.trainstationannouncements.signal.SignalAnnouncementsAttachments;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementConfig;
import com.welrozo.trainstationannouncements.station.StationAnnouncementsAttachments;
import com.welrozo.trainstationannouncements.tts.PiperPaths;
import com.welrozo.trainstationannouncements.tts.PiperResourceManager;
import com.welrozo.trainstationannouncements.tts.TtsCacheKeys;
import com.welrozo.trainstationannouncements.tts.TtsSynthesizer;

import host.Host;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.sound.sampled.AudioSystem;

import net.createmod.catnip.data.Pair;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec.ConfigValue;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The settings screens driven as a player does on the host's client (window 480 x 270, so a 256 x 226 panel sits
 * at 112, 22): clicks at the widgets' places, wheel scrolling, typing into the focused edit box.
 */
class SettingsScreensTest {
    /**
     * The x of the footer's confirm button; BACK is the back button's x and FOOTER the footer
     * row's y, in window coordinates.
     */
    private static final int CONFIRM = 326;
    private static final int BACK = 304;
    private static final int FOOTER = 218;
    private final Host host = TestHost.get();
    private final List<Runnable> restore = new ArrayList<>();
    private final List<Train> trains = new ArrayList<>();
    /**
     * The player the client-side screens and server-side checks act for; set again before each
     * test.
     */
    private ServerPlayer me;

    @BeforeEach
    void localPlayer() {
        // Uses the local connection's player when there is one, otherwise joins a player named
        // Builder at the origin.
        me = NetworkRegistry.localConnection() != null ? NetworkRegistry.localConnection()
                : host.join("Builder", 0, Vec3.ZERO);
        Vec3 was = me.position();
        // Records the highest of levels 4, 2 or 0 the player has, so the restore puts back an
        // equal level.
        int level = me.hasPermissions(4) ? 4 : me.hasPermissions(2) ? 2 : 0;
        // Appended rather than inserted at the front, so restores that set() adds later run before
        // it; it also closes any open screen.
        restore.add(() -> {
            host.moveTo(me, was);
            permission(level);
            me.setMayBuild(true);
            host.client.setScreen(null);
        });
    }

    @AfterEach
    void cleanUp() {
        restore.forEach(Runnable::run);
        trains.forEach(t -> t.invalid = true);
        host.tick(1);
    }

    private <T> void set(ConfigValue<T> value, T newValue) {
        T old = value.get();
        // Inserted at the front so restores run newest first; set(v, v.get()) only records the
        // current value, to be put back after a screen changes it.
        restore.add(0, () -> value.set(old));
        value.set(newValue);
    }

    private void permission(int level) {
        // Both the server player and the client's copy get the level, so client-side screens and
        // server-side handling see the same one.
        me.setPermissionLevel(level);
        host.client.player.setPermissionLevel(level);
    }

    /** A railway of its own, the local player standing 3 blocks from its station Alpha. */
    private TestRailway railway() {
        TestRailway r = TestRailway.create();
        trains.add(r.train());
        host.moveTo(me, near(r.alpha().blockEntityPos, 3));
        return r;
    }

    /** The place that many blocks east of the block's centre. */
    private static Vec3 near(BlockPos pos, double blocks) {
        // Measured east from the block's centre, at the centre's height.
        return new Vec3(pos.getX() + 0.5 + blocks, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    private Screen screen() {
        return host.client.screen;
    }

    private void click(int x, int y) {
        // Clicks one pixel inside the given point; the release is skipped when the press closed
        // the screen, as confirm can.
        screen().mouseClicked(x + 1, y + 1, 0);
        if (screen() != null) {
            screen().mouseReleased(x + 1, y + 1, 0);
        }
    }

    /** Turns the wheel notch by notch (positive is up). */
    private void scroll(int x, int y, int notches) {
        for (int i = 0; i < Math.abs(notches); i++) {
            // Math.signum of the count gives one notch of +1 or -1 per loop.
            screen().mouseScrolled(x + 1, y + 1, 0, Math.signum(notches));
        }
    }

    /** Clicks into the edit box at x, y, deletes its text (End, then Backspace) and types the text. */
    private void type(int x, int y, String text) {
        click(x, y);
        // Keys 269 and 259 are End and Backspace; 130 backspaces clear at most 130 characters of
        // old text.
        screen().keyPressed(269, 0, 0);
        for (int i = 0; i < 130; i++) {
            screen().keyPressed(259, 0, 0);
        }
        text.chars().forEach(c -> screen().charTyped((char) c, 0));
    }

    private <T> List<T> widgets(Class<T> type) {
        return screen().children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private List<String> boxes() {
        return widgets(EditBox.class).stream().map(EditBox::getValue).toList();
    }

    /** The audio toggles' tooltips, row by row. */
    private List<String> audio() {
        // Only tooltips starting with Audio are kept, one for each row's toggle.
        return widgets(IconButton.class).stream().flatMap(b -> b.getToolTip().stream()).map(t -> t.getString())
                .filter(t -> t.startsWith("Audio")).toList();
    }

    private void rightClick(BlockPos pos, ItemStack held) {
        host.client.player.setMainHandItem(held);
        // The event is posted for the client player with the item in its main hand, and the hand
        // is emptied again afterwards.
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(host.client.player, InteractionHand.MAIN_HAND, pos));
        host.client.player.setMainHandItem(ItemStack.EMPTY);
        // An empty hand must cancel the event, because the mod takes the click; a held item must
        // leave it uncanceled.
        assertEquals(held.isEmpty(), event.isCanceled());
    }

    private static String configFile() throws Exception {
        // The run directory comes from the tsa.runDir system property.
        return Files.readString(Path.of(System.getProperty("tsa.runDir"), "config/trainstationannouncements-common.toml"));
    }

    /** Ticks the client until the sound device opens a clip after the first `sounds` lines of its log. */
    private void awaitClip(int sounds) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, ticking the client until the log grows; a failure
        // message shows the whole log.
        for (int i = 0; i < 500 && host.soundLog.size() == sounds; i++) {
            Thread.sleep(10);
            host.tickClient();
        }
        assertTrue(host.soundLog.size() > sounds && host.soundLog.get(sounds).startsWith("clip opened"), host.soundLog.toString());
    }

    /** Opens Create's station screen for the station's client copy and clicks the button the mixin adds. */
    private void openAnnouncements(TestRailway r) {
        host.client.setScreen(new StationScreen(
                (StationBlockEntity) host.client.level.getBlockEntity(r.alpha().blockEntityPos), r.alpha()));
        // 292, 200 is the button's place on Create's station screen.
        click(292, 200);
        assertInstanceOf(StationAnnouncementsScreen.class, screen());
    }

    @Test
    void stationScreenEditsTheStationAndTheNextArrivalSpeaksIt() throws Exception {
        TestRailway r = railway();
        openAnnouncements(r);
        // The template boxes in row order: approach, arrival, departure, waypoint approach,
        // waypoint pass.
        assertEquals(List.of("Approaching {current_station}", "Now arriving at {current_station}",
                "Now departing {current_station}", "Approaching waypoint {waypoint_name}", "Passing {waypoint_name}"),
                boxes());
        // 163, 81 toggles the first row's audio; rows are 62 pixels apart, so 52 + 62 is the
        // second row's edit box.
        click(163, 81);
        type(169, 52 + 62, "Welcome to {current_station}, {train_name}");
        // After five notches down, 163, 152 + 37 is the waypoint pass row's toggle.
        scroll(200, 150, -5);
        click(163, 152 + 37);
        click(CONFIRM, FOOTER);
        assertInstanceOf(StationScreen.class, screen());
        // Confirming stored approach off with its template kept, arrival on with the typed text,
        // and waypoint pass off.
        StationAnnouncementConfig stored = StationAnnouncementsAttachments.get(r.alpha(), host.level);
        assertEquals(new AnnouncementEventConfig(false, "Approaching {current_station}"), stored.eventFor(APPROACH));
        assertEquals(new AnnouncementEventConfig(true, "Welcome to {current_station}, {train_name}"), stored.eventFor(ARRIVE));
        assertFalse(stored.eventFor(WAYPOINT_PASS).enabled());

        // The local player is moved 500 blocks away; approach is off, so the tick with the train
        // 20 blocks from alpha adds nothing and only the arrival is heard.
        host.moveTo(me, near(r.alpha().blockEntityPos, 500));
        r.train().navigation.destination = r.alpha();
        r.train().navigation.distanceToDestination = 20;
        host.tickServer();
        r.train().arriveAt(r.alpha());
        assertEquals(List.of("Welcome to " + r.alpha().name + ", " + r.train().name.getString()), r.heard());

        // Opened again: the stored settings; the play button speaks the row's template on this client only.
        click(292, 200);
        // The toggles as stored, with approach and waypoint pass off.
        assertEquals(List.of("Audio off", "Audio on", "Audio on", "Audio on", "Audio off"), audio());
        assertEquals("Welcome to {current_station}, {train_name}", boxes().get(1));
        int sounds = host.soundLog.size();
        // 183 on the second row is its play button; the cached WAV keyed by the text shows
        // {train_name} filled with Train, and r.heard() stays empty.
        click(183, 62 + 81);
        awaitClip(sounds);
        assertTrue(Files.exists(PiperPaths.cachedWav(TtsCacheKeys.forText("Welcome to " + r.alpha().name + ", Train"))));
        assertEquals(List.of(), r.heard());
        click(BACK, FOOTER);
        assertInstanceOf(StationScreen.class, screen());
    }

    @Test
    void useGlobalDefaultsStaysOnAndKeepsTheTypedTemplates() {
        TestRailway r = railway();
        openAnnouncements(r);
        type(169, 52 + 62, "Welcome to {current_station}");
        // The first ScrollInput is the footer's use-global-defaults switch; one notch up sets it
        // to 1.
        ScrollInput defaults = widgets(ScrollInput.class).getFirst();
        scroll(202, FOOTER, 1);
        assertEquals(1, defaults.getState());
        // While the switch is on, the boxes show the global templates; switched off again, the
        // typed template is back.
        assertEquals("Now arriving at {current_station}", boxes().get(1));
        scroll(202, FOOTER, -1);
        assertEquals("Welcome to {current_station}", boxes().get(1));
        scroll(202, FOOTER, 1);
        click(CONFIRM, FOOTER);
        // Confirmed with the switch on, so the arrival uses the global template.
        assertTrue(StationAnnouncementsAttachments.get(r.alpha(), host.level).useGlobalDefaults());
        r.train().arriveAt(r.alpha());
        assertEquals(List.of("Now arriving at " + r.alpha().name), r.heard());

        click(292, 200);
        // Reopened, the switch is still on; switched off, the arrival box shows the global text,
        // not the one typed before confirming.
        assertEquals(1, widgets(ScrollInput.class).getFirst().getState());
        scroll(202, FOOTER, -1);
        assertEquals("Now arriving at {current_station}", boxes().get(1));
    }

    @Test
    void globalScreenSavesTemplatesAndTimingForOperatorsAndTheVoiceOnTheClient() throws Exception {
        // Installed first, so keeping the curated voice (with its Hugging Face URL) downloads nothing.
        PiperResourceManager.ensureVoiceReady();
        TestRailway r = railway();
        set(TSAConfig.DEFAULT_DEPARTURE, TSAConfig.DEFAULT_DEPARTURE.get());
        set(TSAConfig.SIGNAL_WAIT_ENABLED, true);
        set(TSAConfig.APPROACH_DISTANCE, TSAConfig.APPROACH_DISTANCE.get());
        set(TSAConfig.TTS_SPEED, TSAConfig.TTS_SPEED.get());
        set(TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL, TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.get());
        restore.add(TSAConfig.SPEC::save);
        // At level 0 the footer's global button leaves the station screen open; at level 2 it
        // opens the global screen.
        permission(0);
        openAnnouncements(r);
        click(140, FOOTER);
        assertInstanceOf(StationAnnouncementsScreen.class, screen());

        permission(2);
        openAnnouncements(r);
        click(140, FOOTER);
        assertInstanceOf(GlobalAnnouncementsScreen.class, screen());
        // The third row (52 + 124) is the departure template; after two notches down, the click
        // toggles signal wait off.
        type(169, 52 + 124, "Leaving {current_station} now");
        scroll(200, 150, -2);
        click(163, 44 + 186 - 62 + 37);
        click(CONFIRM, FOOTER);
        assertInstanceOf(StationAnnouncementsScreen.class, screen());
        assertEquals("Leaving {current_station} now", TSAConfig.DEFAULT_DEPARTURE.get());
        assertFalse(TSAConfig.SIGNAL_WAIT_ENABLED.get());
        // The change reaches both the config value and the common TOML file.
        assertTrue(configFile().contains("departure = \"Leaving {current_station} now\""));

        click(140, FOOTER);
        // 190 on the footer opens the timing page, whose first box is the approach distance.
        click(190, FOOTER);
        type(169, 52, "80");
        click(CONFIRM, FOOTER);
        assertEquals(80, TSAConfig.APPROACH_DISTANCE.get());
        assertTrue(configFile().contains("approachDistance = 80"));

        click(140, FOOTER);
        // 244 opens the voice page; two notches up on the speed widget show 1.02x.
        click(244, FOOTER);
        // A click on the header, outside the rows' viewport, leaves the voice widgets usable.
        click(140, 30);
        scroll(140, 94, 2);
        assertEquals("1.02x", widgets(Label.class).get(1).text.getString());
        click(CONFIRM, FOOTER);
        assertEquals(1.02, TSAConfig.TTS_SPEED.get());
        assertTrue(configFile().contains("speed = 1.02"));
    }

    @Test
    void globalScreenShowsAnApiEventInOneRowAndSavesItsEdit() {
        String was = GlobalEventSettings.configTemplate(ExampleApiMod.DOORS_CLOSING.get());
        // The restore registers the event's previous template again as its default.
        restore.add(() -> AnnouncementsAPI.registerGlobalDefaults(ExampleApiMod.DOORS_CLOSING.get(), true, was));
        permission(2);
        openAnnouncements(railway());
        click(140, FOOTER);
        // Thirty notches down reach the API event's row, and exactly one edit box holds its
        // template.
        scroll(200, 150, -30);
        List<EditBox> rows = widgets(EditBox.class).stream().filter(b -> b.getValue().equals(was)).toList();
        assertEquals(1, rows.size());
        type(rows.getFirst().getX(), rows.getFirst().getY(), "Doors closing now on {train_name}");
        click(CONFIRM, FOOTER);
        assertEquals("Doors closing now on {train_name}", GlobalEventSettings.configTemplate(ExampleApiMod.DOORS_CLOSING.get()));
    }

    @Test
    void observerScreenOpensOnAnEmptyHandClickAndNamesTheNextAnnouncement() {
        TestRailway r = railway();
        BlockPos pos = r.alpha().blockEntityPos.offset(20, 0, 0);
        TrackObserverBlockEntity observer = host.place(pos, TrackObserverBlockEntity::new);
        TrackObserver point = new TrackObserver();
        point.blockEntityPos = pos;
        r.graph().addPoint(EdgePointType.OBSERVER, point);
        host.moveTo(me, near(pos, 6));

        // With an item in hand no screen opens and the event is not canceled; with an empty hand
        // the observer screen opens.
        rightClick(pos, new ItemStack(new Item(new Item.Properties())));
        assertEquals(null, screen());
        rightClick(pos, ItemStack.EMPTY);
        assertInstanceOf(ObserverAnnouncementsScreen.class, screen());
        // Name box at 202, 40 and enter template at 169, 64; 163, 118 + 37 is the exit row's
        // toggle, which here turns exit off.
        type(202, 40, "Bridge");
        type(169, 64, "Crossing {observer_name}");
        click(163, 118 + 37);
        click(CONFIRM, FOOTER);
        // Confirm closes the screen entirely.
        assertEquals(null, screen());
        assertEquals("Bridge", ObserverAnnouncementsAttachments.get(observer).name());
        assertFalse(ObserverAnnouncementsAttachments.get(observer).eventFor(OBSERVER_EXIT).enabled());
        assertEquals(List.of("Crossing Bridge"), pass(r, point));

        rightClick(pos, ItemStack.EMPTY);
        // Reopened: the name, the enter template and the default exit template; the same toggle
        // click now turns exit back on.
        assertEquals(List.of("Bridge", "Crossing {observer_name}", "Cleared checkpoint"), boxes());
        type(202, 40, "Viaduct");
        click(163, 118 + 37);
        click(CONFIRM, FOOTER);
        assertEquals(List.of("Crossing Viaduct", "Cleared checkpoint"), pass(r, point));
    }

    /** The train runs over the observer (entering, staying a second, leaving) and what was announced. */
    private List<String> pass(TestRailway r, TrackObserver point) {
        // 200 idle ticks, then a drain of what was heard, so only this pass counts; 30 ticks
        // occupied and 5 after leaving cover the enter and exit delays.
        host.tick(200);
        r.heard();
        r.train().occupiedObservers.add(point.id);
        host.tick(30);
        r.train().occupiedObservers.remove(point.id);
        host.tick(5);
        return r.heard();
    }

    @Test
    void signalScreenSetsTheNameDelaysAndTemplateOfTheNextWait() {
        TestRailway r = railway();
        BlockPos pos = r.alpha().blockEntityPos.offset(8, 0, 0);
        SignalBlockEntity signal = host.place(pos, SignalBlockEntity::new);
        SignalBoundary boundary = new SignalBoundary();
        boundary.blockEntities.get(true).put(pos, true);
        r.graph().addPoint(EdgePointType.SIGNAL, boundary);
        host.moveTo(me, near(pos, 6));

        // The taller signal panel (256 x 302) sits at 112, -16.
        rightClick(pos, ItemStack.EMPTY);
        assertInstanceOf(SignalAnnouncementsScreen.class, screen());
        // The defaults: empty name, the default template, a 3 s first delay and a 60 s repeat.
        assertEquals(List.of("", "Waiting for signal", "3", "60"), boxes());
        type(202, 2, "North");
        type(169, 26, "Held at {signal_name} for {wait_seconds} s");
        // A first delay of 1 s and a repeat of 12 s: waits announce at 20 ticks and every 240
        // ticks after that, counting 1 s, then 13 s.
        type(169, 88, "1");
        type(169, 150, "12");
        // On this taller panel the confirm button sits at y 256.
        click(CONFIRM, 256);
        assertEquals(SignalAnnouncementConfig.normalize("North", false, 1, 12,
                Map.of(SIGNAL_WAIT, new AnnouncementEventConfig(true, "Held at {signal_name} for {wait_seconds} s"))),
                SignalAnnouncementsAttachments.get(signal));
        r.train().navigation.waitingForSignal = Pair.of(boundary.id, true);
        host.tick(19);
        assertEquals(List.of(), r.heard());
        host.tick(1);
        assertEquals(List.of("Held at North for 1 s"), r.heard());
        host.tick(240);
        assertEquals(List.of("Held at North for 13 s"), r.heard());

        // After a rename and a 4 s first delay, a new wait after 200 idle ticks announces at 80
        // ticks.
        r.train().navigation.waitingForSignal = null;
        rightClick(pos, ItemStack.EMPTY);
        type(202, 2, "South");
        type(169, 88, "4");
        click(CONFIRM, 256);
        host.tick(200);
        r.train().navigation.waitingForSignal = Pair.of(boundary.id, true);
        host.tick(80);
        assertEquals(List.of("Held at South for 4 s"), r.heard());
    }

    @Test
    void voiceScreenFromTheStationAndTheModListSavesAndDownloadsAMissingVoice() throws Exception {
        // Installed first, so keeping the curated voice (with its Hugging Face URL) downloads nothing.
        PiperResourceManager.ensureVoiceReady();
        TestRailway r = railway();
        set(TSAConfig.TTS_VOICE, TSAConfig.TTS_VOICE.get());
        set(TSAConfig.TTS_SPEED, TSAConfig.TTS_SPEED.get());
        set(TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL, TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.get());
        restore.add(TtsSynthesizer::reload);
        restore.add(TSAConfig.SPEC::save);
        openAnnouncements(r);
        // 120 on the footer opens the voice page; ten notches down show 0.90x.
        click(120, FOOTER);
        assertInstanceOf(VoiceSettingsScreen.class, screen());
        scroll(140, 94, -10);
        assertEquals("0.90x", widgets(Label.class).get(1).text.getString());
        int sounds = host.soundLog.size();
        // The preview button at 140, 122 plays a clip on the client.
        click(140, 122);
        awaitClip(sounds);
        click(CONFIRM, FOOTER);
        assertInstanceOf(StationAnnouncementsScreen.class, screen());
        assertEquals(0.9, TSAConfig.TTS_SPEED.get());
        assertTrue(configFile().contains("speed = 0.9"));

        // A voice of one's own in the voices folder, its config missing; the download server has it (16 kHz).
        Path model = PiperPaths.voiceModel("en_GB-own-voice");
        // The model is a copy of the bundled lessac voice; only its .onnx.json config is absent.
        Files.copy(Path.of("stubs/voices/en_US-lessac-medium.onnx"), model);
        restore.add(() -> List.of(model, PiperPaths.voiceConfig("en_GB-own-voice")).forEach(p -> p.toFile().delete()));
        byte[] json = "{\"audio\": {\"sample_rate\": 16000}, \"espeak\": {\"voice\": \"en-gb\"}}".getBytes();
        byte[] onnx = Files.readAllBytes(model);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Serves the JSON for the config's path and the model bytes for any other path.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/en_GB-own-voice.onnx.json") ? json : onnx;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        restore.add(() -> server.stop(0));
        // The base URL points at this loopback server; the earlier set() puts the old value back.
        TSAConfig.TTS_VOICE_DOWNLOAD_BASE_URL.set("http://127.0.0.1:" + server.getAddress().getPort() + "/");

        ModContainer mod = ModList.get().getModContainerById("trainstationannouncements").orElseThrow();
        // Opened the way the mod list opens it, through the mod's IConfigScreenFactory.
        host.client.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));
        // Ten notches on the voice widget select the own voice, shown as a custom voice to
        // download; twenty notches up on speed give 1.1.
        scroll(140, 66, 10);
        assertEquals("Custom voice (download)", widgets(Label.class).get(0).text.getString());
        scroll(140, 94, 20);
        click(CONFIRM, FOOTER);
        assertInstanceOf(ConfigurationScreen.class, screen());
        assertEquals("en_GB-own-voice", TSAConfig.TTS_VOICE.get());
        assertTrue(configFile().contains("voice = \"en_GB-own-voice\""));
        assertTrue(configFile().contains("speed = 1.1"));
        // The download runs apart from the test thread, so the test waits up to about 5 s for the
        // config file.
        for (int i = 0; i < 500 && !Files.exists(PiperPaths.voiceConfig("en_GB-own-voice")); i++) {
            Thread.sleep(10);
        }
        assertTrue(Files.exists(PiperPaths.voiceConfig("en_GB-own-voice")));
        // The engine was reloaded: the next speech is in the new voice.
        Path wav = TtsSynthesizer.synthesize("Mind the gap").get(20, TimeUnit.SECONDS);
        // 16000 is the sample rate the served config gives.
        assertEquals(16000f, AudioSystem.getAudioFileFormat(wav.toFile()).getFormat().getSampleRate());
    }

    @Test
    void attachmentsAreSavedAndLoadedThroughTheirCodecsAndOldFlatStationDataLoads() {
        // Placed at x -50000, away from the railways' blocks.
        BlockPos pos = new BlockPos(-50_000, 64, 0);
        StationAnnouncementConfig station = StationAnnouncementConfig.normalize(true,
                Map.of(ARRIVE, new AnnouncementEventConfig(false, "Saved {current_station}")));
        StationAnnouncementsAttachments.set(host.place(pos, StationBlockEntity::new), station);
        // host.reload makes the block entity again from saved data, so equality shows the codec
        // round trip.
        assertEquals(station, StationAnnouncementsAttachments.get(host.reload(pos, StationBlockEntity::new)));

        ObserverAnnouncementConfig observer = ObserverAnnouncementConfig.normalize("Bridge", false,
                Map.of(OBSERVER_EXIT, new AnnouncementEventConfig(false, "Off {observer_name}")));
        ObserverAnnouncementsAttachments.set(host.place(pos.offset(1, 0, 0), TrackObserverBlockEntity::new), observer);
        assertEquals(observer, ObserverAnnouncementsAttachments.get(host.reload(pos.offset(1, 0, 0), TrackObserverBlockEntity::new)));

        SignalAnnouncementConfig signal = SignalAnnouncementConfig.normalize("North", false, 7, 90,
                Map.of(SIGNAL_WAIT, new AnnouncementEventConfig(true, "Hold")));
        SignalAnnouncementsAttachments.set(host.place(pos.offset(-1, 0, 0), SignalBlockEntity::new), signal);
        assertEquals(signal, SignalAnnouncementsAttachments.get(host.reload(pos.offset(-1, 0, 0), SignalBlockEntity::new)));

        StationBlockEntity old = host.place(pos.offset(0, 0, -1), StationBlockEntity::new);
        // Data in the old flat form loads as per-event configs: arrivalEnabled false becomes
        // arrival disabled with an empty template, departure becomes an enabled template, and
        // global defaults are off.
        old.load(JsonParser.parseString("{\"neoforge:attachments\": {\"trainstationannouncements:station_announcements\":"
                + " {\"arrivalEnabled\": false, \"departure\": \"Bye {current_station}\"}}}").getAsJsonObject());
        assertEquals(StationAnnouncementConfig.normalize(false, Map.of(ARRIVE, new AnnouncementEventConfig(false, ""),
                DEPART, new AnnouncementEventConfig(true, "Bye {current_station}"))), StationAnnouncementsAttachments.get(old));
    }

    @Test
    void blockSettingsFromFarAwayOrNonBuildersOrForAnotherBlockChangeNothing() {
        // Each block kind is paired with another kind placed one block above, at which the same
        // packet is also aimed.
        rejects(new BlockPos(-60_000, 64, 0), StationBlockEntity::new, SignalBlockEntity::new,
                StationAnnouncementsAttachments.STATION_CONFIG,
                p -> new ConfigureStationAnnouncementsPacket(p, StationAnnouncementConfig.defaults()));
        rejects(new BlockPos(-60_100, 64, 0), TrackObserverBlockEntity::new, StationBlockEntity::new,
                ObserverAnnouncementsAttachments.OBSERVER_CONFIG,
                p -> new ConfigureObserverAnnouncementsPacket(p, ObserverAnnouncementConfig.defaults()));
        rejects(new BlockPos(-60_200, 64, 0), SignalBlockEntity::new, StationBlockEntity::new,
                SignalAnnouncementsAttachments.SIGNAL_CONFIG,
                p -> new ConfigureSignalAnnouncementsPacket(p, SignalAnnouncementConfig.defaults()));
    }

    /** Sent from 8.1 blocks away, by a player who may not build, for another kind of block: nothing is stored. */
    private void rejects(BlockPos pos, Function<BlockPos, BlockEntity> factory, Function<BlockPos, BlockEntity> another,
            Supplier<? extends AttachmentType<?>> type, Function<BlockPos, CustomPacketPayload> packet) {
        BlockEntity target = host.place(pos, factory);
        BlockEntity other = host.place(pos.offset(0, 1, 0), another);
        // From 8.1 blocks the packet is refused; at 7.9 the distance passes, but a player who may
        // not build is refused too.
        host.moveTo(me, near(pos, 8.1));
        PacketDistributor.sendToServer(packet.apply(pos));
        host.moveTo(me, near(pos, 7.9));
        me.setMayBuild(false);
        PacketDistributor.sendToServer(packet.apply(pos));
        me.setMayBuild(true);
        PacketDistributor.sendToServer(packet.apply(pos.offset(0, 1, 0)));
        // None of the three sends stored anything on either block.
        assertFalse(target.hasData(type));
        assertFalse(other.hasData(type));
        // The same packet from a builder 7.9 blocks away is stored.
        PacketDistributor.sendToServer(packet.apply(pos));
        assertTrue(target.hasData(type));
    }

    @Test
    void globalSettingsFromNonOperatorsAreIgnored() {
        permission(0);
        String departure = TSAConfig.DEFAULT_DEPARTURE.get();
        int distance = TSAConfig.APPROACH_DISTANCE.get();
        // At level 0, neither the template packet nor the timing packet with the distance raised
        // by 7 changes a value.
        PacketDistributor.sendToServer(ConfigureGlobalAnnouncementsPacket.normalize(
                Map.of(DEPART, new AnnouncementEventConfig(true, "Not an operator"))));
        PacketDistributor.sendToServer(ConfigureGlobalTimingPacket.normalize(Map.of("approachDistance", distance + 7)));
        assertEquals(departure, TSAConfig.DEFAULT_DEPARTURE.get());
        assertEquals(distance, TSAConfig.APPROACH_DISTANCE.get());
    }
}
