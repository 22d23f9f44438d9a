/*
 * Holds the block starts and ends met at one boundary, in the order they were added. There are no
 * duplicates, because Block compares by type and start flag. Callers can ask whether any block
 * starts here or whether a given type ends here, and can strip all starts or all ends. The copy
 * constructor lets a boundary be cloned before such edits.
 */
package com.torberel.news360app.model.deprecated.fragments;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A boundary between blocks: the blocks that end and start at this point of the text. The layout
 * turns it into vertical space sized from these blocks.
 */
public class BlockFragment extends Fragment {

	public enum BlockType {
		Paragraph,
		Header,
		List,
		ListItem,
		Preformatted,
		Insertion
	}

	/**
	 * Equality and hash use only type and start flag, so a set holds at most one entry per pair:
	 * twelve at most for the six types.
	 */
	public static class Block {
		public final BlockType type;
		public final boolean isBlockStart;

		public Block(BlockType type, boolean isBlockStart) {
			this.type = type;
			this.isBlockStart = isBlockStart;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Block)) {
				return false;
			}
			Block block = (Block) o;
			return type == block.type && isBlockStart == block.isBlockStart;
		}

		@Override
		public int hashCode() {
			// Doubling the type's hash and adding the flag keeps the start and the end of the same
			// type apart.
			return type.hashCode() * 2 + (isBlockStart ? 1 : 0);
		}
	}

	/**
	 * LinkedHashSet keeps the order in which entries were added and ignores a repeated pair.
	 */
	public Set<Block> outerBlocks = new LinkedHashSet<Block>();

	public BlockFragment() {
	}

	/**
	 * Copies the entries into a new set. The Block objects are shared, and their fields are final.
	 */
	public BlockFragment(BlockFragment base) {
		outerBlocks.addAll(base.outerBlocks);
	}

	public void addBlock(BlockType type, boolean isBlockStart) {
		outerBlocks.add(new Block(type, isBlockStart));
	}

	public boolean containsStart() {
		for (Block block : outerBlocks) {
			if (block.isBlockStart) {
				return true;
			}
		}
		return false;
	}

	public boolean containsEnd(BlockType type) {
		// Looks the entry up with a fresh, equal Block, relying on equals and hashCode.
		return outerBlocks.contains(new Block(type, false));
	}

	public void removeAllStart() {
		removeAll(true);
	}

	public void removeAllEnd() {
		removeAll(false);
	}

	private void removeAll(boolean isBlockStart) {
		// Removing through the iterator avoids a ConcurrentModificationException during the loop.
		Iterator<Block> iterator = outerBlocks.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isBlockStart == isBlockStart) {
				iterator.remove();
			}
		}
	}
}
