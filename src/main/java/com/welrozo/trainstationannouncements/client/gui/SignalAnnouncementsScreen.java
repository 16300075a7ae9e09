/*
 * Edits one signal's announcement settings and saves them back to the signal block entity. The
 * constructor reads the stored SignalAnnouncementConfig once and builds one AnnouncementEventRow
 * for each signal event type, plus two SignalIntTimingRow cards for first delay and repeat
 * interval. Because the rows outlive init(), a resize recreates every widget without losing edits.
 * The rows register their widgets through addRowWidget and addTimingWidget. The defaults toggle
 * locks or unlocks all rows through updateDefaultsMode. Confirming reads every field, normalizes
 * the values into a new config, sends it to the server and also stores it on the local block
 * entity.
 */
package com.welrozo.trainstationannouncements.client.gui;

import com.welrozo.trainstationannouncements.announcement.GlobalAnnouncementDefaults;
import com.welrozo.trainstationannouncements.event.AnnouncementEventType;
import com.welrozo.trainstationannouncements.network.ConfigureSignalAnnouncementsPacket;
import com.welrozo.trainstationannouncements.registry.AnnouncementEventTypes;
import com.welrozo.trainstationannouncements.signal.SignalAnnouncementConfig;
import com.welrozo.trainstationannouncements.signal.SignalAnnouncementsAttachments;
import com.welrozo.trainstationannouncements.station.AnnouncementEventConfig;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.ScrollInput;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.createmod.catnip.gui.UIRenderHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Screen for editing a signal's announcement settings: name, event templates and wait timings.
 */
public class SignalAnnouncementsScreen extends AbstractSimiScreen implements AnnouncementEventRowHost {
	/**
	 * Height added below the schedule texture; renderWindow fills it with a stretched medium card,
	 * and it also pushes the footer controls down.
	 */
	private static final int EXTRA_PANEL_HEIGHT = 76;

	private final SignalBlockEntity blockEntity;
	/**
	 * Built in the order of AnnouncementEventTypes.forSignalGui(); each row's index sets its
	 * vertical slot in layoutRows and renderWindow.
	 */
	private final List<AnnouncementEventRow> eventRows = new ArrayList<>();
	/**
	 * Both lists are emptied at the start of each init(), together with clearWidgets(), so widgets
	 * from an earlier layout are not kept.
	 */
	private final List<AbstractWidget> rowWidgets = new ArrayList<>();
	private final List<AbstractWidget> timingWidgets = new ArrayList<>();
	/**
	 * First delay accepts 0 to 300 seconds and repeat interval 0 to 3600; both are clamped in the
	 * row itself.
	 */
	private final SignalIntTimingRow firstDelayRow;
	private final SignalIntTimingRow repeatIntervalRow;
	private boolean useGlobalDefaults;
	private ScrollInput defaultsScroll;
	private EditBox nameField;

	private int panelWidth;
	private int panelHeight;

	/**
	 * Rows are built here rather than in init(), so edited row state survives the screen being
	 * re-initialized.
	 */
	public SignalAnnouncementsScreen(SignalBlockEntity blockEntity) {
		super(Component.translatable("trainstationannouncements.gui.signal_announcements.title"));
		this.blockEntity = blockEntity;
		SignalAnnouncementConfig config = SignalAnnouncementsAttachments.get(blockEntity);
		this.useGlobalDefaults = config.useGlobalDefaults();
		buildEventRows(config);
		this.firstDelayRow = new SignalIntTimingRow(
			Component.translatable("trainstationannouncements.gui.timing.signalWaitFirstDelay"),
			Component.translatable("trainstationannouncements.gui.timing.signalWaitFirstDelay.desc"),
			1,
			0,
			300
		);
		this.repeatIntervalRow = new SignalIntTimingRow(
			Component.translatable("trainstationannouncements.gui.timing.signalWaitRepeatInterval"),
			Component.translatable("trainstationannouncements.gui.timing.signalWaitRepeatInterval.desc"),
			2,
			0,
			3600
		);
	}

	/**
	 * rowIndex counts from 0 and becomes the row's index, which layoutRows turns into a y offset
	 * through contentY.
	 */
	private void buildEventRows(SignalAnnouncementConfig config) {
		eventRows.clear();
		int rowIndex = 0;
		for (AnnouncementEventType type : AnnouncementEventTypes.forSignalGui()) {
			AnnouncementEventConfig eventConfig = config.eventFor(type);
			eventRows.add(createRow(type, eventConfig, rowIndex++));
		}
	}

	/**
	 * A null or blank stored template falls back to the global default for the type, so the edit
	 * box never starts empty.
	 */
	private AnnouncementEventRow createRow(AnnouncementEventType type, AnnouncementEventConfig eventConfig, int rowIndex) {
		AnnouncementEventRow row = new AnnouncementEventRow(
			type,
			AnnouncementEventGui.stripFor(type),
			AnnouncementEventGui.labelFor(type),
			rowIndex
		);
		row.audioEnabled = eventConfig.enabled();
		row.storedTemplate = resolveTemplate(eventConfig.template(), GlobalAnnouncementDefaults.templateFor(type));
		return row;
	}

	/**
	 * Before init() creates nameField, the stored display name is used. Afterwards the typed text
	 * is used: "  North " becomes "North", and a blank field becomes "Signal".
	 */
	private String previewName() {
		if (nameField == null) {
			return SignalAnnouncementsAttachments.get(blockEntity).displayName();
		}
		String typed = nameField.getValue();
		return typed == null || typed.isBlank() ? "Signal" : typed.trim();
	}

	@Override
	public boolean locksTemplatesToDefaults() {
		return useGlobalDefaults;
	}

	@Override
	public void unlockDefaults() {
		disableGlobalDefaults();
	}

	/**
	 * Does nothing if defaults are already off. Otherwise it moves the toggle to state 0 so it
	 * shows off, then unlocks every row.
	 */
	void disableGlobalDefaults() {
		if (!useGlobalDefaults) {
			return;
		}
		useGlobalDefaults = false;
		if (defaultsScroll != null) {
			defaultsScroll.setState(0);
		}
		updateDefaultsMode();
	}

	/**
	 * Only AbstractWidget instances are tracked, but every widget is added to the screen's
	 * renderables.
	 */
	@Override
	public <T extends GuiEventListener & Renderable & NarratableEntry> T addRowWidget(T widget) {
		if (widget instanceof AbstractWidget abstractWidget) {
			rowWidgets.add(abstractWidget);
		}
		return addRenderableWidget(widget);
	}

	<T extends GuiEventListener & Renderable & NarratableEntry> T addTimingWidget(T widget) {
		if (widget instanceof AbstractWidget abstractWidget) {
			timingWidgets.add(abstractWidget);
		}
		return addRenderableWidget(widget);
	}

	/**
	 * setWindowSize runs before super.init() so that guiLeft and guiTop, which are read
	 * afterwards, are computed for the enlarged panel.
	 */
	@Override
	protected void init() {
		panelWidth = AllGuiTextures.SCHEDULE.getWidth();
		panelHeight = AllGuiTextures.SCHEDULE.getHeight() + EXTRA_PANEL_HEIGHT;
		setWindowSize(panelWidth, panelHeight);
		super.init();
		clearWidgets();
		rowWidgets.clear();
		timingWidgets.clear();

		int guiLeft = this.guiLeft;
		int guiTop = this.guiTop;
		// baseY matches listTop in renderWindow and layoutRows, and footerY puts the toggle and
		// buttons 30 pixels above the panel bottom.
		int baseY = guiTop + 34;
		int footerY = guiTop + panelHeight - 30;

		SignalAnnouncementConfig config = SignalAnnouncementsAttachments.get(blockEntity);
		// A name or timing typed before a resize is kept.
		String name = nameField == null ? config.displayName() : nameField.getValue();
		// The field spans from 90 pixels in to 20 pixels before the right edge.
		nameField = new EditBox(font, guiLeft + 90, guiTop + 18, panelWidth - 110, 14, Component.empty());
		nameField.setMaxLength(48);
		nameField.setValue(name);
		nameField.setHint(Component.translatable("trainstationannouncements.gui.signal_name.hint"));
		addRenderableWidget(nameField);

		// Value 1 means use defaults and any other value means off; the callback updates the flag
		// and relocks the rows at once.
		defaultsScroll = new ScrollInput(guiLeft + 90, footerY, 90, 14)
			.withRange(0, 2)
			.titled(Component.translatable("trainstationannouncements.gui.use_defaults"))
			.format(value -> Component.translatable(value == 1 ? "options.on" : "options.off"))
			.calling(value -> {
				useGlobalDefaults = value == 1;
				updateDefaultsMode();
			});
		defaultsScroll.setState(useGlobalDefaults ? 1 : 0);
		addRenderableWidget(defaultsScroll);

		for (AnnouncementEventRow row : eventRows) {
			row.initWidgets(this, guiLeft, baseY, font, previewName(), row.storedTemplate, useGlobalDefaults);
		}
		// On the first init() valueBox is null, so the stored seconds are used; on later inits the
		// typed value is reparsed and clamped.
		firstDelayRow.initWidgets(this, guiLeft, baseY, font,
				firstDelayRow.valueBox == null ? config.firstDelaySeconds() : firstDelayRow.currentValue());
		repeatIntervalRow.initWidgets(this, guiLeft, baseY, font,
				repeatIntervalRow.valueBox == null ? config.repeatIntervalSeconds() : repeatIntervalRow.currentValue());
		// Layout and lock state are applied only after every row has created its widgets, because
		// both act on those widgets.
		layoutRows();
		updateDefaultsMode();

		// Confirm sits 42 pixels and cancel 64 pixels from the right edge, both on the footer
		// line.
		IconButton confirmButton = new IconButton(guiLeft + panelWidth - 42, footerY, AllIcons.I_CONFIRM);
		confirmButton.withCallback(this::saveAndClose);
		addRenderableWidget(confirmButton);

		IconButton cancelButton = new IconButton(guiLeft + panelWidth - 64, footerY, AllIcons.I_CONFIG_BACK);
		cancelButton.withCallback(this::onClose);
		addRenderableWidget(cancelButton);
	}

	/**
	 * Event rows stack from baseY by index. The timing cards start right after the last event row,
	 * at contentY(eventRows.size()), and use their own pitch. render() calls this on every frame.
	 */
	private void layoutRows() {
		int baseY = guiTop + 34;
		for (AnnouncementEventRow row : eventRows) {
			int rowScreenY = baseY + AnnouncementEventRow.contentY(row.index);
			row.updateLayout(guiLeft, rowScreenY, true);
		}

		int timingBaseY = baseY + AnnouncementEventRow.contentY(eventRows.size());
		firstDelayRow.updateLayout(guiLeft, timingBaseY + SignalIntTimingRow.contentY(0), true);
		repeatIntervalRow.updateLayout(guiLeft, timingBaseY + SignalIntTimingRow.contentY(1), true);
	}

	private void updateDefaultsMode() {
		for (AnnouncementEventRow row : eventRows) {
			row.applyDefaultsMode(useGlobalDefaults);
		}
		firstDelayRow.applyDefaultsMode(useGlobalDefaults);
		repeatIntervalRow.applyDefaultsMode(useGlobalDefaults);
	}

	private static String resolveTemplate(String stored, String fallback) {
		return stored == null || stored.isBlank() ? fallback : stored;
	}

	/**
	 * Each row's live edit-box text becomes its storedTemplate. The LinkedHashMap keeps the event
	 * order of the GUI. Timing values come from currentValue, which is already clamped, and
	 * normalize builds the final config from all fields.
	 */
	private void saveAndClose() {
		Map<AnnouncementEventType, AnnouncementEventConfig> events = new LinkedHashMap<>();
		for (AnnouncementEventRow row : eventRows) {
			row.storedTemplate = row.editBox.getValue();
			events.put(row.type, new AnnouncementEventConfig(row.audioEnabled, row.storedTemplate));
		}

		String displayName = nameField == null ? "" : nameField.getValue();
		SignalAnnouncementConfig config = SignalAnnouncementConfig.normalize(
			displayName,
			useGlobalDefaults,
			firstDelayRow.currentValue(),
			repeatIntervalRow.currentValue(),
			events
		);

		// The new config goes to the server in a packet and is also set as the attachment on this
		// client-side block entity before the screen closes.
		PacketDistributor.sendToServer(new ConfigureSignalAnnouncementsPacket(blockEntity.getBlockPos(), config));
		blockEntity.setData(SignalAnnouncementsAttachments.SIGNAL_CONFIG, config);
		onClose();
	}

	@Override
	public void onClose() {
		if (minecraft != null) {
			minecraft.setScreen(null);
		}
	}

	/**
	 * Widget positions are recomputed before the widgets are drawn, so they stay aligned with the
	 * cards drawn in renderWindow.
	 */
	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		layoutRows();
		super.render(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		int guiLeft = this.guiLeft;
		int guiTop = this.guiTop;

		AllGuiTextures.SCHEDULE.render(graphics, guiLeft, guiTop);
		UIRenderHelper.drawStretched(
			graphics,
			guiLeft + 8,
			guiTop + AllGuiTextures.SCHEDULE.getHeight(),
			panelWidth - 16,
			EXTRA_PANEL_HEIGHT,
			0,
			AllGuiTextures.SCHEDULE_CARD_MEDIUM
		);

		FormattedCharSequence title = this.title.getVisualOrderText();
		// Centers the title over the panel width minus 8 pixels.
		int center = guiLeft + (panelWidth - 8) / 2;
		graphics.drawString(font, title, center - font.width(title) / 2, guiTop + 4, 0x505050, false);

		Component nameLabel = Component.translatable("trainstationannouncements.gui.signal_name");
		graphics.drawString(font, nameLabel, guiLeft + 28, guiTop + 20, 0x505050, false);

		int listTop = guiTop + 34;
		// The dark vertical strip runs from the list top down to 36 pixels above the panel bottom.
		int listBottom = guiTop + panelHeight - 36;
		UIRenderHelper.drawStretched(graphics, guiLeft + 33, listTop, 3, listBottom - listTop, 200, AllGuiTextures.SCHEDULE_STRIP_DARK);

		for (int i = 0; i < eventRows.size(); i++) {
			AnnouncementEventRow row = eventRows.get(i);
			int rowScreenY = listTop + AnnouncementEventRow.contentY(i);
			row.render(graphics, guiLeft, rowScreenY, font);
			// The dotted connector sits just above each card's bottom edge. After the last event row it leads into the first timing card.
			int connectorY = rowScreenY + AnnouncementEventRow.CARD_HEIGHT - 3;
			AllGuiTextures.SCHEDULE_STRIP_DOTTED.render(graphics, guiLeft + 29, connectorY);
		}

		// Uses the same offsets as layoutRows, so each drawn timing card lines up with its edit
		// box. A single dotted connector joins the two timing cards.
		int timingBaseY = listTop + AnnouncementEventRow.contentY(eventRows.size());
		firstDelayRow.render(graphics, guiLeft, timingBaseY + SignalIntTimingRow.contentY(0), font);
		int connectorY = timingBaseY + SignalIntTimingRow.contentY(0) + SignalIntTimingRow.CARD_HEIGHT - 3;
		AllGuiTextures.SCHEDULE_STRIP_DOTTED.render(graphics, guiLeft + 29, connectorY);
		repeatIntervalRow.render(graphics, guiLeft, timingBaseY + SignalIntTimingRow.contentY(1), font);
	}
}
