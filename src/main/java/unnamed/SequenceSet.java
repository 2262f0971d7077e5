/*
 * Ordered collection of Sequence objects that share one owning StyleDefinition. It has a current
 * index, which is stored in the stream ahead of the sequences themselves.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SequenceSet {
   private StyleDefinition owner;
   private int currentIndex;
   private final Vector sequences = new Vector();

   public SequenceSet(StyleDefinition owner) {
      this.owner = owner;
   }

   public int getCount() {
      return this.sequences.size();
   }

   public Sequence getSequence(int index) {
      return (Sequence)this.sequences.elementAt(index);
   }

   public int indexOfSequence(Sequence seq) {
      return this.sequences.indexOf(seq);
   }

   public int indexOfName(String name) {
      return this.indexOfName(name, -1);
   }

   /**
    * The query is lowercased but stored names are compared as they are, so a stored name with
    * capitals never matches. The offset is tried first when it is in range; otherwise the scan
    * runs from the last sequence down, so among duplicates the last one wins.
    */
   public int indexOfName(String name, int offset) {
      name = name.toLowerCase();
      if (offset >= 0 && offset < this.getCount() && this.getSequence(offset).getName().equals(name)) {
         return offset;
      } else {
         for (int i = this.getCount() - 1; i >= 0; i--) {
            if (this.getSequence(i).getName().equals(name)) {
               return i;
            }
         }

         return -1;
      }
   }

   public void addSequence(Sequence seq) {
      this.sequences.addElement(seq);
   }

   public void setCurrentIndex(int index) {
      this.currentIndex = index;
   }

   /**
    * Returns null when the index is out of range, which includes an empty set.
    */
   public Sequence getCurrentSequence() {
      return this.currentIndex >= 0 && this.currentIndex < this.getCount() ? this.getSequence(this.currentIndex) : null;
   }

   public void clearSequences() {
      this.currentIndex = 0;
      this.sequences.removeAllElements();
   }

   public void load(DataInputStream stream) throws IOException {
      this.clearSequences();
      // The stored index is not checked against the count; getCurrentSequence() handles an
      // out-of-range value.
      this.currentIndex = stream.readUnsignedShort();
      int count = stream.readUnsignedShort();

      for (int i = 0; i < count; i++) {
         Sequence sequence = new Sequence(this.owner);
         sequence.load(stream);
         this.sequences.addElement(sequence);
      }
   }

   public void save(DataOutputStream stream) throws IOException {
      stream.writeShort(this.currentIndex);
      int count = this.getCount();
      stream.writeShort(count);

      for (int i = 0; i < count; i++) {
         this.getSequence(i).save(stream);
      }
   }
}
