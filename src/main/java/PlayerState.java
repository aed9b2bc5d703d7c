import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Persistent player progression state saved between sessions.
 * Tracks rounds played, rank, money, points, upgrades, the
 * high-score row, and opponent scores for the championship
 * leaderboard. Supports save/load for persistence and a copy
 * constructor.
 */
class PlayerState {

    /** Rank on the championship leaderboard (0-19) */
    int rank;

    /** Accumulated championship points */
    int score;

    /** Level derived from the round number */
    int level;

    /** Flag indicating the player has active state */
    boolean isActive = true;

    /** Current championship round */
    int round;

    /** Money available to the player */
    int money;

    /** Row of the high-score table that this championship's score fills */
    byte scoreRow;

    /** Per-category upgrade levels (5 categories) */
    int[] upgrades = new int[5];

    /** Championship standings per racer (index 0 = player, 1-19 = other racers) */
    int[] driverScores = new int[20];

    /** Creates an empty player state (zero points, rank 0, all upgrades 0). */
    PlayerState() {
    }

    /**
     * Creates a copy of another player state.
     */
    PlayerState(PlayerState source) {
        // Arrays are copied element by element, so the copy shares no array with the source.
        this.round = source.round;
        this.rank = source.rank;
        this.score = source.score;
        this.money = source.money;
        this.isActive = source.isActive;
        this.level = source.level;
        this.scoreRow = source.scoreRow;

        for (int i = 0; i < 5; i++) {
            this.upgrades[i] = source.upgrades[i];
        }

        for (int i = 0; i < 20; i++) {
            this.driverScores[i] = source.driverScores[i];
        }
    }

    /**
     * Writes the player state to a DataOutputStream for persistence.
     * Order must match load().
     *
     * @param out
     *            output stream to write to
     * @throws IOException
     *             if the write fails
     */
    void save(DataOutputStream out) throws IOException {
        // The record has a fixed layout of 122 bytes: three ints, 20 driver scores, a boolean,
        // money, 5 upgrades, level and a score row byte. Changing the order or count makes existing
        // saves unreadable by load().
        out.writeInt(this.rank);
        out.writeInt(this.round);
        out.writeInt(this.score);
        for (int i = 0; i < 20; i++) {
            out.writeInt(this.driverScores[i]);
        }

        out.writeBoolean(this.isActive);
        out.writeInt(this.money);
        for (int i = 0; i < 5; i++) {
            out.writeInt(this.upgrades[i]);
        }

        out.writeInt(this.level);
        out.writeByte(this.scoreRow);
    }

    /**
     * Restores player state from a DataInputStream.
     * Read order must match save(): rank, round, score, driver scores,
     * active flag, money, upgrades, level, score row.
     *
     * @param in
     *            input stream to read from
     * @throws IOException
     *             if the read fails
     */
    void load(DataInputStream in) throws IOException {
        // Fields are overwritten in place. A short stream throws EOFException partway and leaves
        // the earlier fields already replaced.
        this.rank = in.readInt();
        this.round = in.readInt();
        this.score = in.readInt();

        for (int i = 0; i < 20; i++) {
            this.driverScores[i] = in.readInt();
        }

        this.isActive = in.readBoolean();
        this.money = in.readInt();
        for (int i = 0; i < 5; i++) {
            this.upgrades[i] = in.readInt();
        }

        this.level = in.readInt();
        this.scoreRow = in.readByte();
    }
}
