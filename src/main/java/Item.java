// A squad player: 16 per side in GameCanvas.squad.
public final class Item {
    // Scratch bytes that GameCanvas allocates before it builds a squad.
    public static byte[] sharedData;
    // Slot in GameCanvas.squad: 0 goalkeeper, 1..10 on the pitch, 11..15 bench, +16 for side 1.
    public int index;
    // Roster index 0..15 in the team record.
    public int slotId;
    // 0 for the user's team, 1 for the opponent.
    public int side;
    // Six 4-bit abilities.
    public byte[] stats = new byte[6];
    // Position as one bit: 1 goalkeeper, 0x06 defence, 0x38 midfield, 0xC0 attack.
    public int mask;
    public int position;
    public byte number;
    public String name;
    // Card bits: 0..2 carried over, 8 booked and 16 sent off in this match.
    public byte flags;
    // Cannot play.
    public boolean placed;
    // 0 none, 1 coming on, 2 going off.
    public int swapState;
    public Item swapPartner;

    public Item(int slotId)
    {
        this.slotId = slotId;
    }
}
