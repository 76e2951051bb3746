/*
 * Plain holder for a detected face. requadre is the face rectangle, and ullEsquerre and ullDret
 * are the two eye points, filled by FaceMatchingToolkit.convertToCara from the left and right eye
 * coordinates. The no-argument constructor leaves all three fields null until the setters run.
 */
package selvivia.face.services.matching.dto;

import java.awt.Point;
import java.awt.Rectangle;

public class CaraDTO {
    private Rectangle requadre;
    private Point ullEsquerre;
    private Point ullDret;

    public CaraDTO() {
    }

    public CaraDTO(Rectangle requadre, Point ullEsquerre, Point ullDret) {
        this.requadre   = requadre;
        this.ullEsquerre= ullEsquerre;
        this.ullDret    = ullDret;
    }

    public Rectangle getRequadre() {
        return requadre;
    }

    public void setRequadre(Rectangle requadre) {
        this.requadre = requadre;
    }

    public Point getUllEsquerre() {
        return ullEsquerre;
    }

    public void setUllEsquerre(Point ullEsquerre) {
        this.ullEsquerre = ullEsquerre;
    }

    public Point getUllDret() {
        return ullDret;
    }

    public void setUllDret(Point ullDret) {
        this.ullDret = ullDret;
    }
}
