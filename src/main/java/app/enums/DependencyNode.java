/*
 * Tracks one solver quantity and the dependents that must hear when it changes. Dependents
 * register through addDependent and leave through removeDependent. When resolveValue fixes the
 * value, or forwardTo hands the node's role to another dependent, each registered dependent is
 * notified in list order and the list is emptied. reset returns the node to a blank state so it
 * can be used again.
 */
package app.enums;

import java.util.Arrays;

public class DependencyNode {
    public static int nextId = 1;
    public boolean marked;
    public int type;
    public int state;
    public float value;
    public boolean resolved;
    public int linkedIndex = -1;
    public float[] solverVariables;
    public float[] computedValues;
    public Dependent[] dependents;
    public int dependentsCount;
    public int id;
    public int usageCount;
    public int rowIndex;

    /**
     * The argument becomes type. id, linkedIndex and rowIndex start at -1, and dependents has room
     * for 16 entries before it must grow.
     */
    public DependencyNode(int i) {
        this.id = -1;
        this.resolved = false;
        this.solverVariables = new float[9];
        this.computedValues = new float[9];
        this.dependents = new Dependent[16];
        this.dependentsCount = 0;
        this.usageCount = 0;
        this.linkedIndex = -1;
        this.rowIndex = -1;
        this.type = i;
    }

    /**
     * Dependents are compared by identity, so adding one that is already listed does nothing. A
     * full array doubles: the 17th add grows 16 slots to 32.
     */
    public final void addDependent(Dependent dependent) {
        for (int i = 0; i < this.dependentsCount; i++) {
            if (this.dependents[i] == dependent) {
                return;
            }
        }
        if (this.dependentsCount >= this.dependents.length) {
            this.dependents = Arrays.copyOf(this.dependents, this.dependents.length * 2);
        }
        this.dependents[this.dependentsCount] = dependent;
        this.dependentsCount++;
    }

    /**
     * Later entries shift left by one, so the order is kept. The last old slot keeps its stale
     * reference, but dependentsCount drops, which leaves that slot outside the list. A dependent
     * that is not listed leaves the node unchanged.
     */
    public final void removeDependent(Dependent dependent) {
        int i = this.dependentsCount;
        for (int i2 = 0; i2 < i; i2++) {
            if (this.dependents[i2] == dependent) {
                while (i2 < i - 1) {
                    this.dependents[i2] = this.dependents[i2 + 1];
                    i2++;
                }
                this.dependentsCount--;
                return;
            }
        }
    }

    /**
     * type becomes 5, not the constructor's argument. computedValues is zeroed, but
     * solverVariables keeps its contents.
     */
    public void reset() {
        this.type = 5;
        this.state = 0;
        this.id = -1;
        this.rowIndex = -1;
        this.value = 0.0f;
        this.resolved = false;
        this.linkedIndex = -1;
        for (int i = 0; i < this.dependentsCount; i++) {
            this.dependents[i] = null;
        }
        this.dependentsCount = 0;
        this.usageCount = 0;
        this.marked = false;
        Arrays.fill(this.computedValues, 0.0f);
    }

    public void resolveValue(SolverSystem solverSystem, float f) {
        // value and resolved are set before any dependent is notified, so each dependent already
        // sees the final value. The list is cleared at the end, so a dependent must register again
        // to hear of later changes.
        this.value = f;
        this.resolved = true;
        this.linkedIndex = -1;
        int i = this.dependentsCount;
        this.rowIndex = -1;
        for (int i2 = 0; i2 < i; i2++) {
            this.dependents[i2].updateFromResolved(solverSystem, this, false);
        }
        this.dependentsCount = 0;
    }

    public final void forwardTo(SolverSystem solverSystem, Dependent dependent) {
        // Each dependent gets the replacement through updateFromDependent. The list is then
        // emptied without the node's own value being touched.
        int count = this.dependentsCount;
        for (int i = 0; i < count; i++) {
            this.dependents[i].updateFromDependent(solverSystem, dependent, false);
        }
        this.dependentsCount = 0;
    }

    @Override
    public String toString() {
        return new StringBuilder("").append(this.id).toString();
    }
}
