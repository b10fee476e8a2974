package com.norvinor.zhushou.data.entity;

import java.util.ArrayList;
import java.util.List;

/** A console type (its number and name) with the emulator apps that play it; a fastjson bean. */
public class EmuGameTypeEntity {
    private int emuType;
    private String emuName;
    private List<EmuSimulator> simulator = new ArrayList<>();

    public int getEmuType() {
        return emuType;
    }

    public void setEmuType(int emuType) {
        this.emuType = emuType;
    }

    public String getEmuName() {
        return emuName;
    }

    public void setEmuName(String emuName) {
        this.emuName = emuName;
    }

    public List<EmuSimulator> getSimulator() {
        return simulator;
    }

    public void setSimulator(List<EmuSimulator> simulator) {
        this.simulator = simulator;
    }
}
