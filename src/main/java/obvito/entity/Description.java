/*
 * Maps a row of the description table: a text tied to one item, with its own display order.
 */
package obvito.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 摘要エンティティ
 * <pre>
 *  The past descriptions offered for an item in the input panel.
 * </pre>
 */
@Entity
@Table(name = "description")
public class Description implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set by the database on insert; with no setter, a new description has a null id until it is
     * written.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    @Column(name = "description", nullable = false)
    private String description; // 摘要

    @Column(name = "seq", nullable = false)
    private int seq; // 表示順

    /**
     * Required on both sides: every description has to belong to an item, and the foreign key
     * column is not nullable.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "item_id", nullable = false)
    private Item item;

    public Description() {
    }

    public Integer getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return "obvito.entity.Description[id=" + id + "]";
    }
}
