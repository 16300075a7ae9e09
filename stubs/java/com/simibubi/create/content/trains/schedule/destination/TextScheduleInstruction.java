// Stand-in for Create's com.simibubi.create.content.trains.schedule.destination.TextScheduleInstruction: an
// instruction carrying one line of text typed in the schedule editor.
package com.simibubi.create.content.trains.schedule.destination;

public abstract class TextScheduleInstruction extends ScheduleInstruction {
    private String labelText = "";

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText == null ? "" : labelText;
    }
}
