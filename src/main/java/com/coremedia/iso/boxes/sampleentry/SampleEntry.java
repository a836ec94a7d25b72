/*
 * Declares the contract for a sample entry box, which is both a Box and a Container of child
 * boxes. It adds a data reference index and an offset to the usual box operations, and it
 * re-declares the parse, write and child-lookup methods that sample entry types must provide.
 */
package com.coremedia.iso.boxes.sampleentry;

import com.coremedia.iso.BoxParser;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.List;

public interface SampleEntry extends Box, Container {
    /**
     * The index is a plain int; the interface sets no range on it.
     */
    void setDataReferenceIndex(int dataReferenceIndex);

    int getDataReferenceIndex();

    @Override
    void getBox(WritableByteChannel writableByteChannel) throws IOException;

    @Override
    List<Box> getBoxes();

    @Override
    <T extends Box> List<T> getBoxes(Class<T> clazz);

    /**
     * The flag chooses whether the search goes into nested containers as well as direct children.
     */
    @Override
    <T extends Box> List<T> getBoxes(Class<T> clazz, boolean recursive);

    @Override
    ByteBuffer getByteBuffer(long start, long size) throws IOException;

    long getOffset();

    @Override
    Container getParent();

    @Override
    long getSize();

    @Override
    String getType();

    @Override
    void parse(DataSource dataSource, ByteBuffer header, long contentSize, BoxParser boxParser) throws IOException;

    /**
     * Replaces the list of child boxes as a whole.
     */
    void setBoxes(List<Box> boxes);

    @Override
    void setParent(Container parent);

    @Override
    void writeContainer(WritableByteChannel writableByteChannel) throws IOException;
}
