package com.zenridor.libs;

/**
 * The controller's memory areas (block types), their access modes and their sizes.
 */
public final class Logo8 {

    public static final String BLOCKTYPE_DIGITAL_INPUT = "I";
    public static final String BLOCKTYPE_DIGITAL_OUTPUT = "Q";
    public static final String BLOCKTYPE_DIGITAL_MARKER = "M";
    public static final String BLOCKTYPE_ANALOG_INPUT = "AI";
    public static final String BLOCKTYPE_ANALOG_OUTPUT = "AQ";
    public static final String BLOCKTYPE_ANALOG_MARKER = "AM";
    public static final String BLOCKTYPE_VARIABLE = "V";
    public static final String BLOCKTYPE_VARIABLE_BYTE = "VB";
    public static final String BLOCKTYPE_VARIABLE_WORD = "VW";
    public static final String BLOCKTYPE_VARIABLE_DWORD = "VD";
    public static final String BLOCKTYPE_SHIFT_REGISTER = "Shift Register";

    public static final String[] BLOCKTYPES = {
        BLOCKTYPE_DIGITAL_INPUT, BLOCKTYPE_DIGITAL_OUTPUT, BLOCKTYPE_DIGITAL_MARKER,
        BLOCKTYPE_ANALOG_INPUT, BLOCKTYPE_ANALOG_OUTPUT, BLOCKTYPE_ANALOG_MARKER,
        BLOCKTYPE_VARIABLE, BLOCKTYPE_VARIABLE_BYTE, BLOCKTYPE_VARIABLE_WORD, BLOCKTYPE_VARIABLE_DWORD,
        BLOCKTYPE_SHIFT_REGISTER
    };

    /** Block types whose blocks are single bits. */
    public static final String[] DIGITAL_BLOCKTYPES = {
        BLOCKTYPE_DIGITAL_INPUT, BLOCKTYPE_DIGITAL_OUTPUT, BLOCKTYPE_DIGITAL_MARKER,
        BLOCKTYPE_VARIABLE, BLOCKTYPE_SHIFT_REGISTER
    };

    /** Block types whose values have no decimal places: the digital ones. */
    public static final String[] NON_DECIMAL_BLOCKTYPES = DIGITAL_BLOCKTYPES;

    public static final String ACCESSMODE_BIT = "Bit";
    public static final String ACCESSMODE_BYTE = "Byte";
    public static final String ACCESSMODE_WORD = "Word";
    public static final String ACCESSMODE_DWORD = "DWord";
    public static final String[] ACCESSMODES = {ACCESSMODE_BIT, ACCESSMODE_BYTE, ACCESSMODE_WORD, ACCESSMODE_DWORD};

    public static final String[] ANALOG_BLOCK_FORMAT_SET = {"Signed", "Unsigned"};

    public static final String LOCAL_DEVICE_TEXT = "Local Device";

    private Logo8() {
    }

    /**
     * The number of blocks of a type; variable memory counts bytes, and the shift register counts
     * one more than its registers of eight bits.
     */
    public static int getBlockNumberCountByType(String blockType) {
        switch (blockType) {
            case BLOCKTYPE_DIGITAL_INPUT:
                return 24;
            case BLOCKTYPE_DIGITAL_OUTPUT:
                return 20;
            case BLOCKTYPE_ANALOG_INPUT:
            case BLOCKTYPE_ANALOG_OUTPUT:
                return 8;
            case BLOCKTYPE_DIGITAL_MARKER:
            case BLOCKTYPE_ANALOG_MARKER:
                return 64;
            case BLOCKTYPE_SHIFT_REGISTER:
                return 5;
            default:
                return 850;
        }
    }

    /**
     * The prefix of a type's block numbers, as in I3, AI3 or S1.2.
     */
    public static String getBlockNumberByType(String blockType) {
        return BLOCKTYPE_SHIFT_REGISTER.equals(blockType) ? "S" : blockType;
    }
}
